package ish.de.ibm.com.bluepostboxsdk.client.akte;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecord;

/**
 * This callback is used to transfer the details of a medical record.
 */
public interface MedicalRecordDetailsCallback extends BaseBluePostBoxCallback<MedicalRecord> {
}
