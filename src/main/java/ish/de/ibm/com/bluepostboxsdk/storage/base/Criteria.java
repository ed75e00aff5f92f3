/*
 * Empty marker for query conditions; GenericDao casts each one to SqlStatement.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.base;

public interface Criteria {
}
