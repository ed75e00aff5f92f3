package ish.de.ibm.com.bluepostboxsdk.client.medicalRecord;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.model.akte.Person;

import java.util.Map;

/**
 * This callback is used to transfer a Map with persons which have been received from the backend.
 */
public interface PersonsCallback extends BaseBluePostBoxCallback<Map<String, Person>> {
}
