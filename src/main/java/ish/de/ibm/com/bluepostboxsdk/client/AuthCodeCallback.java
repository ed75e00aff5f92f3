package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.network.bo.BoAuthCodeResponse;

/**
 * Callback interface for BO calls returning auth code responses
 */
public interface AuthCodeCallback extends BaseBluePostBoxCallback<BoAuthCodeResponse> {

}
