/*
 * Lists the kinds of sync that can be told apart, from general data and submissions to medical
 * records, plus UNKNOWN.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

public enum SyncType {
    UNKNOWN,
    DATA_SYNC,
    SUBMISSIONS_SYNC,
    SUBMISSION_DELETED_SYNC,
    SUBMISSION_ARCHIVED_SYNC,
    SUBMISSION_RESTORE_SYNC,
    DEREGISTER_SYNC,
    ADDITIONAL_INFO_SYNC,
    MEDICAL_RECORDS_SYNC,
    MEDICAL_RECORDS_DELETED_SYNC,
    MEDICAL_RECORDS_DETAILS_SYNC,
    CUSTOM_BPB_DATA_SYNC
}
