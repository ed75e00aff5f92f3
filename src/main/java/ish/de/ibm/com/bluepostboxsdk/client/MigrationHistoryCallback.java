package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStatus;

import java.util.List;

/**
 * Callback interface for retrieving list of migration history status information
 */
public interface MigrationHistoryCallback extends BaseBluePostBoxCallback<List<MigrationStatus>> {
}
