/*
 * Declares the callback that receives a BluePostBoxTaskResponse whose payload is a
 * BoDeregisterResponse.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoDeregisterResponse;

public interface IDeregisterResponseReceived {
    void onDeregisterResponseReceived(BluePostBoxTaskResponse<BoDeregisterResponse> taskResponse);
}
