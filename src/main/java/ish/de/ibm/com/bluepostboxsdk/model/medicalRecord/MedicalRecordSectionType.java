/*
 * Kinds of section a MedicalRecordSection reports through getSectionType.
 */
package ish.de.ibm.com.bluepostboxsdk.model.medicalRecord;

public enum MedicalRecordSectionType {
    UNDEFINED,
    SECTION_TITLE,
    SIMPLE_TEXT_FIELD,
    MULTI_ROW_TEXT_FIELD,
    INTERNAL_LINK,
    DISCUSSED_TOPICS,
    NOTE,
    TABLE
}
