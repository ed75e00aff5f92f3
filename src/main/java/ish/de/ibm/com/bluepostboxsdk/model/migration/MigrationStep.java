/*
 * Steps in declared order; MigrationStatus compares ordinals, so inserting or reordering constants
 * changes its upload checks.
 */
package ish.de.ibm.com.bluepostboxsdk.model.migration;

public enum MigrationStep {
    NotInScope,
    NotStarted,
    MigrationStarted,
    LocalMigrationComplete,
    WaitingForMigrationRequest,
    WaitingForMigrationRequestResponse,
    MigrationRequestResponseFail,
    WaitingForContentUploadPermission,
    ContentUploadInPending,
    ContentUploadOnWifiInPending,
    MigrationComplete
}
