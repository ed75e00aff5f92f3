/*
 * Declares a listener method that is handed a MigrationStatus value.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStatus;

public interface IMigrationStatusListener {
    void onMigrationStatusUpdate(MigrationStatus migrationStatus);
}
