/*
 * Background executor type bound to a list of MigrationStatus entries; it declares no members of
 * its own.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.model.migration.MigrationStatus;
import java.util.List;

public interface IBEMigrationHistory extends IBackgroundExecutor<List<MigrationStatus>> {
}
