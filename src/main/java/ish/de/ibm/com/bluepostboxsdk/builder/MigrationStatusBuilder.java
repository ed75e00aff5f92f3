/*
 * Assembles MigrationStatus snapshots from values stored in SharedPreferencesUtil, at three levels
 * of detail that build on each other. buildBaseStatus sets the current step and its time,
 * buildCountsStatus adds the migration counts and the data amount, and buildUploadStatus adds the
 * upload counts, the sent state and an upload error. Each call reads the stored values again and
 * returns a new object, and since the constructor is private these static methods are the only way
 * to get one.
 */
package ish.de.ibm.com.bluepostboxsdk.builder;

import ish.de.ibm.com.bluepostboxsdk.database.SubmissionMigrator;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionsUploadState;
import ish.de.ibm.com.bluepostboxsdk.status.NetworkConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

/**
 * Internal builder class for MigrationStatus.
 */
class MigrationStatusBuilder extends MigrationStatus {

    /**
     * Default constructor.
     */
    private MigrationStatusBuilder(){
        super();
        // The upload state is created here so that buildUploadStatus can fill it through
        // getUploadState() without a null check; base and counts statuses carry it unfilled.
        this.setUploadState(new SubmissionsUploadState());
    }

    /**
     * Builds migration status with migrated data amount, counts, upload state and error status.
     *
     * @return built object status of this MigrationStatus
     */
    static MigrationStatusBuilder buildUploadStatus() {
        MigrationStatusBuilder status = buildCountsStatus();
        status.getUploadState().setSubmissionsToBeUploadedCount(
                SharedPreferencesUtil.getInstance().getSubmissionsToBeUploadedCount());
        status.getUploadState().setUploadedSubmissionsCount(
                SharedPreferencesUtil.getInstance().getUploadedSubmissionsCount());

        // A finished migration reports Sent and leaves the error unset; otherwise the state is
        // Sending and the error records why the upload may be held back.
        boolean isMigrationComplete = SubmissionMigrator.getInstance().isMigrationComplete();
        if (isMigrationComplete) {
            status.getUploadState().setSentStatus(SentStatus.Sent);
        } else {
            status.getUploadState().setSentStatus(SentStatus.Sending);
            BluePostBoxError error = null;
            try {
                // A failing internet or MQTT check is kept as the error instead of being thrown to
                // the caller.
                NetworkConnectionStatus.getInstance().checkInternetAndMqttConnectionStatus();
            } catch (BluePostBoxError bluePostBoxError) {
                error = bluePostBoxError;
            }
            // The Wi-Fi rule is checked only when the connection check passed, so a connection
            // error takes precedence. With Wi-Fi-only content pending and no Wi-Fi, the error
            // becomes uploadNotAllowed; a null error means nothing blocks the upload.
            if (error == null) {
                if (SubmissionMigrator.getInstance().isContentUploadOnWifiPending() &&
                        !NetworkConnectionStatus.getInstance().isWifiConnected()) {
                    error = BluePostBoxError.uploadNotAllowed();
                }
            }
            status.getUploadState().setError(error);
        }
        return status;
    }

    /**
     * Builds migration status only with migrated data amount, counts.
     *
     * @return built object status of this MigrationStatus
     */
    static MigrationStatusBuilder buildCountsStatus() {
        MigrationStatusBuilder status = buildBaseStatus();
        status.setSubmissionsToBeMigratedCount(
                SharedPreferencesUtil.getInstance().getSubmissionsToBeMigratedCount());
        status.setMigratedSubmissionsCount(
                SharedPreferencesUtil.getInstance().getMigratedSubmissionsCount());
        // Example: 10 migrated and 2 corrupted submissions give 8 successful and 2 non-successful,
        // and because 2 is above zero a migration report is flagged.
        status.setSuccessfullyMigratedSubmissionsCount(
                SharedPreferencesUtil.getInstance().getMigratedSubmissionsCount()
                        - SharedPreferencesUtil.getInstance().getCorruptedSubmissionsCount());
        status.setNonSuccessfullyMigratedSubmissionsCount(
                SharedPreferencesUtil.getInstance().getCorruptedSubmissionsCount());
        status.setMigrationReportExists(
                SharedPreferencesUtil.getInstance().getCorruptedSubmissionsCount() > 0);
        status.setAmountOfDataToBeUploaded(SharedPreferencesUtil.getInstance()
                .getDataAmountToBeUploadedAfterMigration());
        return status;
    }

    /**
     * Create and fill the base info for the migration status.
     *
     * @return a MigrationStatus
     */
    static MigrationStatusBuilder buildBaseStatus() {
        // Only the step and its timestamp are read at this level; counts stay at their defaults.
        MigrationStatusBuilder status = new MigrationStatusBuilder();
        status.setCurrentMigrationStep(SharedPreferencesUtil.getInstance().getCurrentMigrationStatus());
        status.setDate(SharedPreferencesUtil.getInstance().getCurrentMigrationStatusTime());
        return status;
    }
}
