/*
 * Names the two modes a save request carries: Create and Update.
 */
package ish.de.ibm.com.bluepostboxsdk.operation;

public enum  SaveMode {
    Create,
    Update
}
