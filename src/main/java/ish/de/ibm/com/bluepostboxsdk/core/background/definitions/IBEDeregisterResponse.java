/*
 * Background executor type bound to a BoDeregisterResponse result; it declares no members of its
 * own.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoDeregisterResponse;

public interface IBEDeregisterResponse extends IBackgroundExecutor<BoDeregisterResponse> {
}
