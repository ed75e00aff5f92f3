/*
 * Holds a snapshot of a migration: a correlation id, a date value, the upload size, submission
 * counts, a report flag, an upload state and the current MigrationStep. Every is… check returns
 * false when no step is set. The upload checks compare enum ordinals, so they depend on the
 * declaration order of MigrationStep.
 */
package ish.de.ibm.com.bluepostboxsdk.model.migration;

import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionsUploadState;

public class MigrationStatus {
    private String correlationID;
    /**
     * The date is kept as a raw long; its unit is not fixed by this class.
     */
    private long date;
    private long amountOfDataToBeUploaded;

    /**
     * The three submission counts are stored independently; nothing here checks that migrated
     * equals successful plus unsuccessful or stays below the total.
     */
    private int submissionsToBeMigratedCount;
    private int migratedSubmissionsCount;

    private int successfullyMigratedSubmissionsCount;
    private int nonSuccessfullyMigratedSubmissionsCount;

    private MigrationStep currentMigrationStep;
    private boolean migrationReportExists;
    private SubmissionsUploadState uploadState;

    /**
     * Dereferences the step without a null check, so a step must be set first. Returns true for
     * NotInScope through MigrationRequestResponseFail, the seven constants declared before
     * WaitingForContentUploadPermission.
     */
    public boolean didNotReachedContentUploadPermissionStep() {
        return currentMigrationStep.ordinal() < MigrationStep.WaitingForContentUploadPermission.ordinal();
    }

    public long getAmountOfDataToBeUploaded() {
        return amountOfDataToBeUploaded;
    }

    public String getCorrelationID() {
        return correlationID;
    }

    public MigrationStep getCurrentMigrationStep() {
        return currentMigrationStep;
    }

    public long getDate() {
        return date;
    }

    public int getMigratedSubmissionsCount() {
        return migratedSubmissionsCount;
    }

    public int getNonSuccessfullyMigratedSubmissionsCount() {
        return nonSuccessfullyMigratedSubmissionsCount;
    }

    public int getSubmissionsToBeMigratedCount() {
        return submissionsToBeMigratedCount;
    }

    public int getSuccessfullyMigratedSubmissionsCount() {
        return successfullyMigratedSubmissionsCount;
    }

    public SubmissionsUploadState getUploadState() {
        return uploadState;
    }

    /**
     * NotStarted and every later step count as in scope; a null step does not.
     */
    public boolean isInScope() {
        return currentMigrationStep != null && !currentMigrationStep.equals(MigrationStep.NotInScope);
    }

    public boolean isLocalMigrationComplete() {
        return currentMigrationStep != null && currentMigrationStep.equals(MigrationStep.LocalMigrationComplete);
    }

    public boolean isMigrationComplete() {
        return currentMigrationStep != null && currentMigrationStep.equals(MigrationStep.MigrationComplete);
    }

    /**
     * True from NotStarted up to ContentUploadOnWifiInPending, so a migration that has not started
     * yet already counts as ongoing. Returns false for a null step, NotInScope and
     * MigrationComplete.
     */
    public boolean isMigrationOngoing() {
        return isInScope() && !isMigrationComplete();
    }

    public boolean isMigrationStarted() {
        return currentMigrationStep != null && currentMigrationStep.equals(MigrationStep.MigrationStarted);
    }

    public boolean isNotInScope() {
        return currentMigrationStep != null && currentMigrationStep.equals(MigrationStep.NotInScope);
    }

    public boolean isUpdateResponseFailed() {
        return currentMigrationStep != null && currentMigrationStep.equals(MigrationStep.MigrationRequestResponseFail);
    }

    public boolean isUploadLaunched() {
        // Of the steps after WaitingForContentUploadPermission, excluding MigrationComplete leaves
        // exactly ContentUploadInPending and ContentUploadOnWifiInPending.
        return currentMigrationStep != null && currentMigrationStep.ordinal() > MigrationStep.WaitingForContentUploadPermission.ordinal() && !isMigrationComplete();
    }

    public boolean isUploadLaunchedOnlyViaWifi() {
        // Calling equals on the constant keeps this null-safe without an explicit check.
        return MigrationStep.ContentUploadOnWifiInPending.equals(currentMigrationStep);
    }

    public boolean isWaitingForContentUploadPermission() {
        return currentMigrationStep != null && currentMigrationStep.equals(MigrationStep.WaitingForContentUploadPermission);
    }

    public boolean isWaitingForUpdateRequest() {
        return currentMigrationStep != null && currentMigrationStep.equals(MigrationStep.WaitingForMigrationRequest);
    }

    public boolean isWaitingForUpdateRequestResponse() {
        return currentMigrationStep != null && currentMigrationStep.equals(MigrationStep.WaitingForMigrationRequestResponse);
    }

    public boolean migrationReportExists() {
        return migrationReportExists;
    }

    public void setAmountOfDataToBeUploaded(long amountOfDataToBeUploaded) {
        this.amountOfDataToBeUploaded = amountOfDataToBeUploaded;
    }

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }

    /**
     * Changing the step changes every derived check above; no transition order is enforced here.
     */
    public void setCurrentMigrationStep(MigrationStep currentMigrationStep) {
        this.currentMigrationStep = currentMigrationStep;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setMigratedSubmissionsCount(int migratedSubmissionsCount) {
        this.migratedSubmissionsCount = migratedSubmissionsCount;
    }

    public void setMigrationReportExists(boolean migrationReportExists) {
        this.migrationReportExists = migrationReportExists;
    }

    public void setNonSuccessfullyMigratedSubmissionsCount(int nonSuccessfullyMigratedSubmissionsCount) {
        this.nonSuccessfullyMigratedSubmissionsCount = nonSuccessfullyMigratedSubmissionsCount;
    }

    public void setSubmissionsToBeMigratedCount(int submissionsToBeMigratedCount) {
        this.submissionsToBeMigratedCount = submissionsToBeMigratedCount;
    }

    public void setSuccessfullyMigratedSubmissionsCount(int successfullyMigratedSubmissionsCount) {
        this.successfullyMigratedSubmissionsCount = successfullyMigratedSubmissionsCount;
    }

    public void setUploadState(SubmissionsUploadState uploadState) {
        this.uploadState = uploadState;
    }
}
