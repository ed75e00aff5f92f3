package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStatus;

/**
 * Callback for migration procedure. Reports current migration step
 */
public interface MigrationCallback extends BaseBluePostBoxCallback<MigrationStatus> {
}
