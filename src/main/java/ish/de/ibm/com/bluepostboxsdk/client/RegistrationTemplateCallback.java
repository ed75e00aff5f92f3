package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.RegistrationTemplate;

import java.util.Map;

/**
 * This callback is used to transfer a Map with templates which have been received from the backend.
 */
public interface RegistrationTemplateCallback extends BaseBluePostBoxCallback<Map<Integer, RegistrationTemplate>> {
}
