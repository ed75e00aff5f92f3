/*
 * Background executor type bound to a map from String keys to MedicalRecordLite values; it adds no
 * members.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordLite;
import java.util.Map;

public interface IBEMedicalRecordMap extends IBackgroundExecutor<Map<String, MedicalRecordLite>> {
}
