/*
 * Background executor type bound to a map from String keys to MedicalArea values; it adds no
 * members.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.model.akte.MedicalArea;
import java.util.Map;

public interface IBEMedicalRecordMedicalAreas extends IBackgroundExecutor<Map<String, MedicalArea>> {
}
