package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.Registration;

import java.util.Map;

/**
 * This callback is used to transfer a Map with registrations which have been received from the backend.
 */
public interface SupportedRegistrationsCallback extends BaseBluePostBoxCallback<Map<Integer, Registration>> {
}
