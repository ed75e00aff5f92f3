/*
 * Background executor type bound to a list of RegistrationStatus entries; it declares no members
 * of its own.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import java.util.List;

public interface IBERegistrationStatuses extends IBackgroundExecutor<List<RegistrationStatus>> {
}
