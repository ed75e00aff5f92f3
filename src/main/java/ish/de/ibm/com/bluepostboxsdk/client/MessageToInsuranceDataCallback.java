package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.network.bo.BOMessageResponse;

/**
 * Callback interface when data for sending a message to the insurance has been generated
 */
public interface MessageToInsuranceDataCallback extends BaseBluePostBoxCallback<BOMessageResponse> {
}
