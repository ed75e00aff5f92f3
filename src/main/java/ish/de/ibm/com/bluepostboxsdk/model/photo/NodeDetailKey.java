/*
 * Keys for NodeDetail rows; each constant's name is the stored key string.
 */
package ish.de.ibm.com.bluepostboxsdk.model.photo;

public enum NodeDetailKey {
    SentStatus, SegmentsCount, Timestamp, MigrationTimestamp, SubmissionType, InfoType, Migrated, Restoring, SessionKey, LateUploadRequired;
}
