/*
 * Background executor type bound to a RestoreArchivedDataResult result; it declares no members of
 * its own.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.data.RestoreArchivedDataResult;

public interface IBERestoreArchivedData extends IBackgroundExecutor<RestoreArchivedDataResult> {
}
