package ish.de.ibm.com.bluepostboxsdk.client.medicalRecord;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;

/**
 * This callback is used to transfer data after creating a custom medical record.
 */
public interface CustomMedicalRecordCallback extends BaseBluePostBoxCallback<String> {
}
