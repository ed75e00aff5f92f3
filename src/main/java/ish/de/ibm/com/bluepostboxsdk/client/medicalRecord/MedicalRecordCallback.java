package ish.de.ibm.com.bluepostboxsdk.client.medicalRecord;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordLite;

import java.util.Map;

/**
 * This callback is used to transfer a Map with medical records received from the backend.
 */
public interface MedicalRecordCallback extends BaseBluePostBoxCallback<Map<String, MedicalRecordLite>> {
}
