package ish.de.ibm.com.bluepostboxsdk.client.medicalRecord;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.model.akte.MedicalArea;

import java.util.Map;

/**
 * This callback is used to transfer a Map with medical areas that have been received from the backend.
 */
public interface MedicalAreasCallback extends BaseBluePostBoxCallback<Map<String, MedicalArea>> {
}
