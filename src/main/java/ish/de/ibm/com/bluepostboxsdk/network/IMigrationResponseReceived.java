/*
 * Declares the callback that receives a task response carrying a RegistrationStatus, the same
 * payload type IRegisterResponseReceived gets.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

public interface IMigrationResponseReceived {
    void onMigrationResponseReceived(BluePostBoxTaskResponse<RegistrationStatus> taskResponse);
}
