package ish.de.ibm.com.bluepostboxsdk.client.medicalRecord;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecord;

/**
 * This callback is used to transfer a medical record that has been successfully saved in the backend.
 */
public interface MedicalRecordSaveCallback extends BaseBluePostBoxCallback<MedicalRecord> {
}
