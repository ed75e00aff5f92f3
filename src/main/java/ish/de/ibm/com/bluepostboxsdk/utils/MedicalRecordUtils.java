/*
 * Static helpers that build and maintain medical record models from key/value additional-info
 * entries. The addKeyValueTo methods fill a MedicalRecordLite, MedicalArea or Person one key at a
 * time. The is...Incomplete checks tell whether every required field is set, and
 * addMedicalRecordLiteToMedicalRecord copies the lite fields onto a full MedicalRecord. Other
 * methods search MedicalRecordDetails lists and record sections by key or context id, replace a
 * section in place, and validate simple text fields through FormatTypeUtils.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.akte.MedicalArea;
import ish.de.ibm.com.bluepostboxsdk.model.akte.Person;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecord;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordLite;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordSection;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.BaseMedicalRecordSection;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.MedicalRecordDetails;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.SectionDiscussedTopics;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.SectionMultiRowTextField;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.SectionNote;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.SectionSimpleTextField;

import java.util.List;

public class MedicalRecordUtils {

    /**
     * Linear scan that returns the first entry whose additional-info key equals the given key. It
     * returns null when none matches or the list is empty, and each entry's key must be non-null.
     */
    public static MedicalRecordDetails getMedicalRecordByKeyFromCollection(final String additionalInfoKey,
                                                                           final List<MedicalRecordDetails> collection) {

        MedicalRecordDetails additionalInfo = null;
        for (MedicalRecordDetails item : collection) {
            if (item.getAdditionalInfo().getKey().equals(additionalInfoKey)) {
                additionalInfo = item;
                break;
            }
        }
        return additionalInfo;
    }


    /**
     * Mutates and returns the same record, overwriting nine header fields from the lite record.
     * The details sections and the record's own id are left as they are.
     */
    public static MedicalRecord addMedicalRecordLiteToMedicalRecord(final MedicalRecord record,
                                                                    final MedicalRecordLite liteRecord) {

        record.setBillingAmountUnit(liteRecord.getBillingAmountUnit());
        record.setBillingAmountValue(liteRecord.getBillingAmountValue());
        record.setTitle(liteRecord.getTitle());
        record.setIconType(liteRecord.getIconType());
        record.setTreatmentStart(liteRecord.getTreatmentStart());
        record.setTreatmentEnd(liteRecord.getTreatmentEnd());
        record.setPersonID(liteRecord.getPersonID());
        record.setMedicalAreaIDs(liteRecord.getMedicalAreaIDs());
        record.setTimestamp(liteRecord.getTimestamp());
        return record;
    }


    /**
     * All four handled section types take the same path: find the index of the section with a
     * matching id and key, then replace it in place with set, so the list must allow set. Other
     * subtypes, and sections with no match, leave the record unchanged.
     */
    public static <T extends BaseMedicalRecordSection> void updateMedicalRecordSection(final MedicalRecord medicalRecord,
                                                                                        final T section) {

        List<MedicalRecordSection> recordSections = medicalRecord.getDetailsSections();

        if (section instanceof SectionSimpleTextField) {
            Integer sectionIndex = getSectionIndexByContextIdAndKey(recordSections, section.getId(),
                    section.getKey());
            if (sectionIndex != null) {
                recordSections.set(sectionIndex, section);
            }
        } else if (section instanceof SectionMultiRowTextField) {
            Integer sectionIndex = getSectionIndexByContextIdAndKey(recordSections, section.getId(),
                    section.getKey());
            if (sectionIndex != null) {
                recordSections.set(sectionIndex, section);
            }
        } else if (section instanceof SectionNote) {
            Integer sectionIndex = getSectionIndexByContextIdAndKey(recordSections, section.getId(),
                    section.getKey());
            if (sectionIndex != null) {
                recordSections.set(sectionIndex, section);
            }
        } else if (section instanceof SectionDiscussedTopics) {
            Integer sectionIndex = getSectionIndexByContextIdAndKey(recordSections, section.getId(),
                    section.getKey());
            if (sectionIndex != null) {
                recordSections.set(sectionIndex, section);
            }
        }
    }

    /**
     * Only entries with context type 6 or 40 and root type 0 get extraData; any other entry keeps
     * its current value.
     */
    public static void addMedicalRecordsExtraData(final AdditionalInfo additionalInfo) {

        // context types 6 and 40 are (custom) medical record nodes
        if ((additionalInfo.getContextType() == 6
                || additionalInfo.getContextType() == 40)
                && additionalInfo.getContextRootType() == 0) {

            // treatmentStart and treatmentEnd with a non-empty first value store
            // DateUtils.stringToMillis of that value as text. Every other key, and either of
            // them without such a value, stores "0".
            String extraData = (!additionalInfo.getKey().equals("treatmentStart") &&
                    !additionalInfo.getKey().equals("treatmentEnd")) ||
                    additionalInfo.getValues() == null || additionalInfo.getValues().isEmpty() ||
                    additionalInfo.getValues().get(0) == null ||
                    StrUtils.isNullOrEmpty(additionalInfo.getValues().get(0).getValue()) ? String.valueOf(0)
                    :
                    String.valueOf(DateUtils.stringToMillis(
                            additionalInfo.getValues().get(0).getValue()));

            additionalInfo.setExtraData(extraData);
        }

    }

    /**
     * Returns true on the first entry that matches both the context id and the context type, and
     * false for an empty list. Each entry's context id must be non-null.
     */
    public static boolean detailsContainsItem(final List<MedicalRecordDetails> details, final String contextId,
                                              final int contextType) {

        for (MedicalRecordDetails medicalRecordDetails : details) {
            if (medicalRecordDetails.getAdditionalInfo().getContextID().equals(contextId) &&
                    medicalRecordDetails.getAdditionalInfo().getContextType() == contextType) {
                return true;
            }
        }

        return false;
    }

    public static boolean containsAdditionalInfoKey(final String key, List<MedicalRecordDetails> details) {

        return getMedicalRecordByKeyFromCollection(key, details) != null;
    }

    /**
     * Applies one key/value pair to the lite record. Unknown keys set nothing but still update the
     * timestamp and the custom flag. The timestamp keeps the largest value seen, so entries can
     * arrive in any order. Context type 40 marks the record as custom, a flag this method never
     * clears.
     */
    public static void addKeyValueToMedicalRecords(final MedicalRecordLite medicalRecordLite, final String key,
                                                   final String value, final String unit,
                                                   final AdditionalInfoFormatType formatType, final long timestamp,
                                                   final int contextType) {

        switch (key) {
            case "nodeName":
                medicalRecordLite.setTitle(value);
                break;
            case "treatmentStart":
                medicalRecordLite.setTreatmentStart(value);
                break;
            case "treatmentEnd":
                medicalRecordLite.setTreatmentEnd(value);
                break;
            case "invoiceAmount":
                // An empty value gives an empty unit, and an AMOUNT value with no unit gets the
                // fixed default literal. Otherwise the given unit is used, so for value 12.50 with
                // unit USD the unit stays USD.
                String calculatedUnit;
                if (StrUtils.isNullOrEmpty(value)) {
                    calculatedUnit = "";
                } else if (formatType == AdditionalInfoFormatType.AMOUNT && StrUtils.isNullOrEmpty(unit)) {
                    calculatedUnit = "\u20ac";
                } else {
                    calculatedUnit = unit;
                }

                medicalRecordLite.setBillingAmountUnit(calculatedUnit);
                medicalRecordLite.setBillingAmountValue(value);
                break;
            case "iconType":
                medicalRecordLite.setIconType(value);
                break;
        }

        if (timestamp > medicalRecordLite.getTimestamp()) {
            medicalRecordLite.setTimestamp(timestamp);
        }

        if (contextType == 40) {
            medicalRecordLite.setCustomMedicalRecord(true);
        }

    }

    /**
     * Name and Enabled are the only keys read. Boolean.parseBoolean gives true only for "true" in
     * any case, and false for null or anything else. An index of -1 leaves the stored index
     * untouched.
     */
    public static void addKeyValueToMedicalArea(final MedicalArea medicalArea, final String key,
                                                final String value, final int index) {
        switch (key) {

            case "Name":
                medicalArea.setName(value);
                break;
            case "Enabled":
                medicalArea.setEnabled(Boolean.parseBoolean(value));
                break;
        }
        if (index != -1) {
            medicalArea.setIndex(index);
        }
    }

    /**
     * Follows the same pattern as for medical areas, with registeredUser, Role, Name and Enabled
     * as the recognized keys.
     */
    public static void addKeyValueToPerson(final Person person, final String key,
                                           final String value, final int index) {
        switch (key) {
            case "registeredUser":
                person.setRegisteredUser(Boolean.parseBoolean(value));
                break;
            case "Role":
                person.setRole(value);
                break;
            case "Name":
                person.setName(value);
                break;
            case "Enabled":
                person.setEnabled(Boolean.parseBoolean(value));
                break;
        }
        if (index != -1) {
            person.setIndex(index);
        }
    }

    /**
     * Returns the position of the first section whose id and key both equal the given ones, or
     * null if none matches. Sections with a null id or key are skipped but still counted in the
     * index. For example, in [s0 with null id, s1 with id c1 and key k], looking up c1 and k gives
     * 1.
     */
    public static Integer getSectionIndexByContextIdAndKey(final List<MedicalRecordSection> sections,
                                                           final String sectionContextId,
                                                           final String sectionKey) {

        Integer result = null;
        int index = 0;
        for (MedicalRecordSection section : sections) {

            if (section.getId() != null && section.getKey() != null &&
                    section.getId().equals(sectionContextId) && section.getKey().equals(sectionKey)) {
                result = index;
                break;
            } else {
                index++;
            }

        }

        return result;
    }

    /**
     * Returns the first section that is a SectionDiscussedTopics, or null if the record has none.
     */
    public static SectionDiscussedTopics getDiscussedTopicsSection(final MedicalRecord medicalRecord) {

        SectionDiscussedTopics result = null;
        List<MedicalRecordSection> sections = medicalRecord.getDetailsSections();

        for (MedicalRecordSection section : sections) {
            if (section instanceof SectionDiscussedTopics) {
                result = (SectionDiscussedTopics) section;
                break;
            }
        }

        return result;
    }

    /**
     * Keeps the value only for these key and importance pairs: nodeName at NORMAL or HIGH;
     * treatmentStart, treatmentEnd and iconType at LOW; invoiceAmount at HIGH. Any other pair
     * returns an empty string, so invoiceAmount at NORMAL gives an empty string.
     */
    public static String getMedicalRecordValue(final String key, final String value, final AdditionalInfoImportance importance) {

        String result = "";


        if ("nodeName".equals(key) &&
                (importance == AdditionalInfoImportance.NORMAL || importance == AdditionalInfoImportance.HIGH)) {
            result = value;
        } else if ("treatmentStart".equals(key) &&
                importance == AdditionalInfoImportance.LOW) {
            result = value;
        } else if ("treatmentEnd".equals(key) &&
                importance == AdditionalInfoImportance.LOW) {
            result = value;
        } else if ("invoiceAmount".equals(key) &&
                importance == AdditionalInfoImportance.HIGH) {
            result = value;
        } else if ("iconType".equals(key) &&
                importance == AdditionalInfoImportance.LOW) {
            result = value;
        }

        return result;


    }


    /**
     * The record is incomplete while any of the eight required fields is still null.
     * addKeyValueToMedicalRecords alone never sets the record id, person id or medical area ids.
     */
    public static boolean isMedicalRecordIncomplete(final MedicalRecordLite medicalRecord) {

        return medicalRecord.getMedicalRecordID() == null ||
                medicalRecord.getBillingAmountValue() == null ||
                medicalRecord.getIconType() == null ||
                medicalRecord.getPersonID() == null ||
                medicalRecord.getMedicalAreaIDs() == null ||
                medicalRecord.getTitle() == null ||
                medicalRecord.getTreatmentStart() == null ||
                medicalRecord.getTreatmentEnd() == null;
    }

    /**
     * An index of 0 counts as not yet set, as does a null id or name.
     */
    public static boolean isMedicalAreaIncomplete(final MedicalArea medicalArea) {

        return medicalArea.getIndex() == 0 ||
                medicalArea.getMedicalAreaID() == null ||
                medicalArea.getName() == null;
    }

    /**
     * Persons follow the same rule: index 0, or a null role, name or id, means incomplete.
     */
    public static boolean isPersonIncomplete(final Person person) {

        return person.getIndex() == 0 ||
                person.getRole() == null ||
                person.getName() == null ||
                person.getPersonID() == null;
    }

    /**
     * A null record throws nullOrEmptyParameterError. Only SectionSimpleTextField sections are
     * checked, in list order, and the first value that fails its display format throws and stops
     * the loop.
     */
    public static void validateMedicalRecord(final MedicalRecord medicalRecord) throws BluePostBoxError {
        if (medicalRecord == null) {
            throw BluePostBoxError.nullOrEmptyParameterError();
        }
        List<MedicalRecordSection> sections = medicalRecord.getDetailsSections();
        for (MedicalRecordSection section : sections ) {
            if (section instanceof SectionSimpleTextField) {
                SectionSimpleTextField textSection = (SectionSimpleTextField) section;
                AdditionalInfoFormatType type = textSection.getDisplayFormat();
                FormatTypeUtils.checkFormatType(textSection.getValue(), type);


            }
        }


    }
}
