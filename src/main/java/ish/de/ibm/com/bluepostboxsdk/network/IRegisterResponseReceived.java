/*
 * Declares the callback that receives a task response whose payload is a single
 * RegistrationStatus.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

public interface IRegisterResponseReceived {
    void onRegisterResponseReceived(BluePostBoxTaskResponse<RegistrationStatus> taskResponse);
}
