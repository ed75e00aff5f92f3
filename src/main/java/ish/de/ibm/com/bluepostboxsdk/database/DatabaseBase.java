/*
 * Empty base class with no members; PhotoDatabaseBase extends it.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

public class DatabaseBase {
}
