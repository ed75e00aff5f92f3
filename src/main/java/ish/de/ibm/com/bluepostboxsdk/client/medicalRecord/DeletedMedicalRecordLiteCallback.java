package ish.de.ibm.com.bluepostboxsdk.client.medicalRecord;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordLite;

/**
 * This callback is used to transfer a deleted medical record.
 */
public interface DeletedMedicalRecordLiteCallback extends BaseBluePostBoxCallback<MedicalRecordLite> {
}
