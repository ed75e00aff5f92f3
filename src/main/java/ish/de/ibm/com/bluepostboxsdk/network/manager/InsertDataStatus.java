/*
 * Outcomes an insert of received data can report, starting at UNKNOWN.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

public enum InsertDataStatus {
    UNKNOWN,
    SUCCESS,
    FAIL,
    INCOMPLETE,
    COMPLETE_WITH_ERRORS,
    DUPLICATE
}
