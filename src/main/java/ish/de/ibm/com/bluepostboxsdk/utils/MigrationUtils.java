/*
 * Helpers for the data migration. They delete old preference files, map legacy document types,
 * keep the corrupted and migrated submission counters in SharedPreferencesUtil, and write
 * migration steps to the history repository. Setting the migrated count pushes a fresh status with
 * counts to MigrationBridge, so listeners see progress after each update.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import ish.de.ibm.com.bluepostboxsdk.builder.MigrationStatusProvider;
import ish.de.ibm.com.bluepostboxsdk.bridge.MigrationBridge;
import ish.de.ibm.com.bluepostboxsdk.database.history.HistoryRepository;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStep;

public class MigrationUtils {
    public static void deleteSpecificFileFromSharedPref(final String prefName) {
        // The path is built from the given name plus an .xml suffix inside a fixed shared_prefs
        // directory.
        FileUtils.deleteFile("/data/data/com.example.photo.demo/shared_prefs/" + prefName + ".xml");
    }

    // Maps legacy document types to their current icon types; all other types are kept as they are.
    public static int getMigratedIconType(int pDocumentType) {
        switch (pDocumentType) {
            case 29:
                pDocumentType = 19;
                break;
            case 20:
            case 40:
            case 41:
            case 42:
            case 43:
                pDocumentType = 11;
                break;
            case 23:
                pDocumentType = 13;
                break;
            case 24:
                pDocumentType = 14;
                break;
            case 25:
                pDocumentType = 15;
                break;
        }
        return pDocumentType;
    }

    public static void increaseCorruptedSubmissionsCount() {
        // This is a read-modify-write on the stored counter: a stored 4 becomes 5.
        SharedPreferencesUtil.getInstance().setCorruptedSubmissionsCount(SharedPreferencesUtil.getInstance().getCorruptedSubmissionsCount() + 1);
    }

    public static void increaseMigratedSubmissionsCount(int migratedSubmissionsCount) {
        // The argument is stored as the new count rather than added to it, and the change is
        // reported at once.
        SharedPreferencesUtil.getInstance().setMigratedSubmissionsCount(migratedSubmissionsCount);
        notifyMigrationStatusChange();
    }

    public static void insertMigrationHistory(MigrationStep pMigrationStatus) {
        final MigrationStatus migrationStatus = new MigrationStatus();
        // Every history entry shares the same fixed correlation ID and is stamped with the current
        // time in milliseconds.
        migrationStatus.setCorrelationID("migrationHistoryCorrelationId");
        migrationStatus.setCurrentMigrationStep(pMigrationStatus);
        migrationStatus.setDate(System.currentTimeMillis());

        HistoryRepository.getInstance().insertMigrationStatus(migrationStatus);
    }

    public static void notifyMigrationStatusChange() {
        MigrationBridge.getInstance().onMigrationStatusUpdate(new MigrationStatusProvider().getMigrationStatusWithCounts());
    }
}
