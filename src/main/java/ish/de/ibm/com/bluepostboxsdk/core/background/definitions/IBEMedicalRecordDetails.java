/*
 * Background executor type bound to a single MedicalRecord result; it declares no members of its
 * own.
 */
package ish.de.ibm.com.bluepostboxsdk.core.background.definitions;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecord;

public interface IBEMedicalRecordDetails extends IBackgroundExecutor<MedicalRecord> {
}
