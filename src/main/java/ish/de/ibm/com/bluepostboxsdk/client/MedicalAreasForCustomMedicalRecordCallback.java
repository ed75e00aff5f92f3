package ish.de.ibm.com.bluepostboxsdk.client;

import java.util.List;

/**
 * callback that delivers the medical areas available for a custom medical record
 */
public interface MedicalAreasForCustomMedicalRecordCallback extends BaseBluePostBoxCallback<List<String>> {

}
