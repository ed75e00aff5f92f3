/*
 * Callback whose onSuccess Response body is one RegistrationStatus; failures deliver a
 * BluePostBoxError.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

public interface VerifyRegistrationRequestCallback extends BaseBluePostBoxCallback<RegistrationStatus> {
}
