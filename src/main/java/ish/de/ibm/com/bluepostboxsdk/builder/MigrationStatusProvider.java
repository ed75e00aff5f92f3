package ish.de.ibm.com.bluepostboxsdk.builder;

import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStep;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

/**
 * Provide an {@link ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStatus
 * MigrationStatus} related to the current
 * migration step which is currently in progress
 */
public class MigrationStatusProvider {

    /**
     * Get migration status.
     *
     * @return the migration status according to current migration step.
     */
    public static MigrationStatus getMigrationStatus(){
        MigrationStep currentMigrationStep = SharedPreferencesUtil.getInstance()
                .getCurrentMigrationStatus();

        // The two initial steps report only the step and its time.
        if(currentMigrationStep.equals(MigrationStep.NotInScope) ||
                currentMigrationStep.equals(MigrationStep.NotStarted)){
            return getInitialMigrationStatus();
        }else if(currentMigrationStep.ordinal() > MigrationStep.WaitingForContentUploadPermission.ordinal()){
            return getMigrationStatusWithUpload();
        }else{
            // Steps up to and including WaitingForContentUploadPermission, other than the initial
            // two, report counts only.
            return getMigrationStatusWithCounts();
        }
    }

    /**
     * Get migration status with counts.
     *
     * @return the status with the migration counts.
     */
     public static MigrationStatus getMigrationStatusWithCounts(){
        return MigrationStatusBuilder.buildCountsStatus();
    }

    /**
     * Create a MigrationStatus with base info only, used while the migration
     * is not in scope or not started.
     */
    private static MigrationStatus getInitialMigrationStatus(){
        return MigrationStatusBuilder.buildBaseStatus();
    }

    /**
     * Get migration status with upload.
     *
     * @return MigrationStatus containing migrated data amount information, counts and error
     */
    public static MigrationStatus getMigrationStatusWithUpload(){
        return MigrationStatusBuilder.buildUploadStatus();
    }
}
