package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.network.bo.BoPhoneCallbackConfigResponse;

/**
 * Callback interface for delivering the phone callback configuration
 */
public interface PhoneCallDataCallback extends BaseBluePostBoxCallback<BoPhoneCallbackConfigResponse> {
}
