/*
 * Binds the generic resend-verification-code callback type to a task response carrying
 * RegistrationStatus and adds no methods of its own.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

public interface IRegisterResendVerificationCodeResponseReceived extends IResendVerificationCodeResponseReceived<BluePostBoxTaskResponse<RegistrationStatus>> {
}
