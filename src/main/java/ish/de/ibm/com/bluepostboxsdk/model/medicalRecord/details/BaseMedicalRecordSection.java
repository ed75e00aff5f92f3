/*
 * Base for medical record sections, built either empty or from a list of details. The list
 * constructor hands the details straight to the subclass's readDataFromRelatedDetails.
 */
package ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details;

import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordSection;

import java.util.List;

public abstract class BaseMedicalRecordSection extends MedicalRecordSection {

	public BaseMedicalRecordSection() {
		super();
	}

	public BaseMedicalRecordSection(final List<MedicalRecordDetails> details) {
		readDataFromRelatedDetails(details);
	}

	/*
	 * Transform all related details to specific section object.
	 */
	abstract void readDataFromRelatedDetails(List<MedicalRecordDetails> details);

}
