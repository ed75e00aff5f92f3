/*
 * Background executor type bound to a BoClientSendDataResponse result; it adds no members of its
 * own.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoClientSendDataResponse;

public interface IBEClientSendDataResponse extends IBackgroundExecutor<BoClientSendDataResponse> {
}
