/*
 * Turns a flat list of MedicalRecordDetails into a MedicalRecord made of typed sections plus a
 * title. buildModules repeatedly takes the head of the list, classifies it with the is...Field
 * predicates by context type, key, first value and related entries, and builds a section. It then
 * removes the head, together with every entry grouped with it, from the list. The grouping helpers
 * search only the entries still in the list, so they see less as the build goes on. The list
 * passed to the constructor is held, not copied, so it must be mutable and is empty once
 * buildModules returns.
 */
package ish.de.ibm.com.bluepostboxsdk.builder.medicalrecord;

import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecord;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.BaseMedicalRecordSection;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.MedicalRecordDetails;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.SectionDiscussedTopics;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.SectionInternalLink;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.SectionMultiRowTextField;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.SectionNote;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.SectionSimpleTextField;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.SectionTable;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.SectionTitle;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.MedicalRecordUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The type Medical record builder.
 */
public class MedicalRecordBuilder {

    private static final String TAG = MedicalRecordBuilder.class.getSimpleName();
    /**
     * Shared work queue: buildModules removes entries from it, and every lookup helper scans only
     * what is left.
     */
    private List<MedicalRecordDetails> details;

    /**
     * Instantiates a new Medical record builder.
     *
     * @param details the details
     */
    public MedicalRecordBuilder(List<MedicalRecordDetails> details) {
        // The caller's list is stored by reference, so the removals made by buildModules are
        // visible to the caller.
        this.details = details;
    }

    /**
     * Matches a type-30 "SectionData" entry that is read-only, has an empty first value, has no
     * children and has no "ShowAll" entry in its context; such an entry becomes a bare
     * SectionTitle. Every value-based predicate reads getValues().get(0), so each entry needs at
     * least one value.
     */
    private boolean isEmptySectionData(MedicalRecordDetails detail) {
        AdditionalInfo info = detail.getAdditionalInfo();
        AdditionalInfoValue value = info.getValues().get(0);
        return (info.getContextType() == 30)
                && info.getKey().equals("SectionData")
                && !info.isEditable()
                && StrUtils.isNullOrEmpty(value.getValue())
                && !hasChildDetails(info)
                && !MedicalRecordUtils.containsAdditionalInfoKey("ShowAll",
                getDetailsWithSameContextId(info));
    }

    /**
     * Type 6 or 40 entries split on the first value's format: MULTI_LINE goes to the multi-row
     * check below and any other format stays here. The "nodeName" key is excluded in both, because
     * isTitleField takes it.
     */
    private boolean isSimpleTextField(MedicalRecordDetails detail) {
        AdditionalInfo info = detail.getAdditionalInfo();
        AdditionalInfoValue value = info.getValues().get(0);
        return (info.getContextType() == 6 ||
                info.getContextType() == 40) &&
                (value.getFormatType() != AdditionalInfoFormatType.MULTI_LINE)
                && !info.getKey().equals("nodeName");
    }

    private boolean isMultiRowTextField(MedicalRecordDetails detail) {
        AdditionalInfo info = detail.getAdditionalInfo();
        AdditionalInfoValue value = info.getValues().get(0);
        return (info.getContextType() == 6 ||
                info.getContextType() == 40) &&
                (value.getFormatType() == AdditionalInfoFormatType.MULTI_LINE)
                && !info.getKey().equals("nodeName");
    }

    private boolean isInternalLinkField(MedicalRecordDetails detail) {
        return detail.getAdditionalInfo().getContextType() == 32;
    }

    /**
     * A null info, or one with a null or empty context id, makes every grouping helper return an
     * empty list.
     */
    private boolean hasNoContextId(AdditionalInfo info) {
        return info == null || StrUtils.isNullOrEmpty(info.getContextID());
    }

    /**
     * A type-30 entry is a discussed-topics section when its context holds a "ShowAll" entry or it
     * has children of type 33. Both tests need a context id, so an entry without one never matches
     * here.
     */
    private boolean isDiscussedTopicsField(MedicalRecordDetails detail) {
        AdditionalInfo info = detail.getAdditionalInfo();
        return info.getContextType() == 30
                && (MedicalRecordUtils.containsAdditionalInfoKey("ShowAll", getDetailsWithSameContextId(info))
                    || hasChildDetailsOfType(info, 33));
    }

    /**
     * A type-30 note has no children, has a value or is editable, and has no "ShowAll" entry.
     * Because isEmptySectionData is checked first, a read-only, empty "SectionData" entry never
     * reaches this test.
     */
    private boolean isNoteField(MedicalRecordDetails detail) {
        AdditionalInfo info = detail.getAdditionalInfo();
        AdditionalInfoValue value = info.getValues().get(0);
        return info.getContextType() == 30
                && !hasChildDetails(info)
                && (!StrUtils.isNullOrEmpty(value.getValue()) || info.isEditable())
                && !MedicalRecordUtils.containsAdditionalInfoKey("ShowAll",
                                              getDetailsWithSameContextId(info));
    }

    /**
     * A type-30 entry with children of type 31 is a table; it is tested after discussed topics and
     * notes, so those win when several tests match.
     */
    private boolean isTableField(MedicalRecordDetails detail) {
        AdditionalInfo info = detail.getAdditionalInfo();
        return info.getContextType() == 30
                && hasChildDetailsOfType(info, 31);
    }

    /**
     * The "nodeName" entry of type 6 or 40 supplies the record title instead of a section.
     */
    private boolean isTitleField(MedicalRecordDetails detail) {
        return (detail.getAdditionalInfo().getContextType() == 6
                || detail.getAdditionalInfo().getContextType() == 40)
                && detail.getAdditionalInfo().getKey().equals("nodeName");
    }

    /**
     * Build modules medical record.
     *
     * @return the medical record
     */
    public MedicalRecord buildModules() {
        // Every branch removes at least the head entry or moves it to the end, so each pass either
        // shrinks the list or re-queues an entry.
        MedicalRecord medicalRecord = new MedicalRecord();
        while (!details.isEmpty()) {
            MedicalRecordDetails detail = details.get(0);
            // The test runs only while the record still reports regular, so the flag is set by the
            // first entry in a custom context.
            if (medicalRecord.isRegularMedicalRecord()
                    && detail.getAdditionalInfo().isAdditionalInfoInCustomMedicalRecordContext()) {
                medicalRecord.setCustomMedicalRecord(true);
            }

            BaseMedicalRecordSection resultSection;
            // These predicates are tried in a fixed order; an entry that matches more than one
            // test is handled by the first.
            if (isEmptySectionData(detail)) {
                resultSection = new SectionTitle(Collections.singletonList(detail));
                medicalRecord.addDetailSection(resultSection);
            } else if (isSimpleTextField(detail)) {
                // The same-key group includes the head itself when it has a context id; without
                // one the group is empty and the head is added alone, so it is still removed.
                List<MedicalRecordDetails> sameKeys = getDetailsWithSameKey(detail.getAdditionalInfo());
                if (sameKeys.isEmpty()) sameKeys.add(detail);
                resultSection = new SectionSimpleTextField(sameKeys);
                medicalRecord.addDetailSection(resultSection);
                // removeAll drops every grouped entry at once, so later passes never see them as
                // separate heads.
                details.removeAll(sameKeys);
                continue;
            } else if (isMultiRowTextField(detail)) {
                List<MedicalRecordDetails> sameKeys = getDetailsWithSameKey(detail.getAdditionalInfo());
                if (sameKeys.isEmpty()) sameKeys.add(detail);
                resultSection = new SectionMultiRowTextField(sameKeys);
                medicalRecord.addDetailSection(resultSection);
                details.removeAll(sameKeys);
                continue;
            } else if (isInternalLinkField(detail)) {
                resultSection = new SectionInternalLink(Collections.singletonList(detail));
                medicalRecord.addDetailSection(resultSection);
            } else {
                List<MedicalRecordDetails> detailsToRemove;
                // The section takes every entry sharing the context id, the head among them, plus
                // its type-33 children; an entry in both lists is simply listed twice, and
                // removeAll still clears it.
                if (isDiscussedTopicsField(detail)) {
                    detailsToRemove = new ArrayList<>();
                    detailsToRemove.addAll(getDetailsWithSameContextId(detail.getAdditionalInfo()));
                    detailsToRemove.addAll(getChildDetailsOfType(detail.getAdditionalInfo(), 33));

                    resultSection = new SectionDiscussedTopics(detailsToRemove);
                    medicalRecord.addDetailSection(resultSection);
                    details.removeAll(detailsToRemove);
                    continue;
                } else if (isNoteField(detail)) {
                    // A note groups by context id only, not by key, so all entries in that context
                    // end up in one note.
                    List<MedicalRecordDetails> sameKeys = getDetailsWithSameContextId(detail.getAdditionalInfo());
                    if (sameKeys.isEmpty()) sameKeys.add(detail);
                    resultSection = new SectionNote(sameKeys);
                    medicalRecord.addDetailSection(resultSection);
                    details.removeAll(sameKeys);
                    continue;
                } else if (isTableField(detail)) {
                    // Example: head H of type 30 with context "c1" and rows R1 and R2 of type 31
                    // whose parent is "c1". The section gets H, any other "c1" entries, R1 and R2,
                    // and all of them leave the list in one step.
                    detailsToRemove = new ArrayList<>();
                    detailsToRemove.addAll(getDetailsWithSameContextId(detail.getAdditionalInfo()));
                    detailsToRemove.addAll(getChildDetailsOfType(detail.getAdditionalInfo(), 31));

                    resultSection = new SectionTable(detailsToRemove);
                    medicalRecord.addDetailSection(resultSection);
                    details.removeAll(detailsToRemove);
                    continue;

                } else if (isTitleField(detail)) {
                    // A later title entry overwrites an earlier one, so the last "nodeName" in the
                    // list wins.
                    medicalRecord.setTitle(detail.getAdditionalInfo().getValues().get(0).getValue());
                } else {
                    // Child entries whose parent section is still pending are moved to the end of the list
                    if (detail.getAdditionalInfo().getContextType() == 33
                            || detail.getAdditionalInfo().getContextType() == 31) {
                        if (MedicalRecordUtils.detailsContainsItem(details, detail.getParentNodeID(), 30)) {
                            // The entry is appended and then removed from the front by remove(0).
                            // Example: [T(type 31, parent "p"), S(type 30, context "p")] becomes
                            // [S, T], so S is handled first and takes T as a table row.
                            details.add(detail);
                        }
                    }
                    // Entries that match no section and are not re-queued are dropped with only a
                    // warning.
                    details.remove(0);
                    LoggingUtil.warn(TAG, ".buildUiModules() NO UI MODULE FOUND");
                    continue;
                }
            }
            // Removing currently proceeded MedicalRecordDetails
            details.remove(detail);
        }
        // By now the list is empty, and the record holds the sections in the order their head
        // entries were handled.
        return medicalRecord;
    }

    /**
     * Has child details boolean.
     *
     * @param parent the parent
     * @return the boolean
     */
    boolean hasChildDetails(AdditionalInfo parent) {
        // Any entry whose parent node id equals this entry's context id counts, whatever its type.
        return !getChildDetails(parent).isEmpty();
    }

    /**
     * Has child details of type boolean.
     *
     * @param parent the parent
     * @param type   the type
     * @return the boolean
     */
    boolean hasChildDetailsOfType(AdditionalInfo parent, int type) {
        return !getChildDetailsOfType(parent, type).isEmpty();
    }

    /**
     * Gets the child details.
     *
     * @param parent the parent
     * @return listOfMedicalRecordDetails of child details
     */
    List<MedicalRecordDetails> getChildDetails(AdditionalInfo parent) {
        List<MedicalRecordDetails> result = new ArrayList<>();
        // Without a context id nothing can point to this entry, so no entry counts as a child.
        if (hasNoContextId(parent)) {
            return result;
        }
        for (MedicalRecordDetails detail : details) {
            // Entries with a null parent node id are skipped instead of compared.
            if (detail.getParentNodeID() != null && detail.getParentNodeID().equals(parent.getContextID())) {
                result.add(detail);
            }
        }
        return result;
    }

    /**
     * Gets the child details of type.
     *
     * @param parent the parent
     * @param type   the type
     * @return listOfMedicalRecordDetails of child details
     */
    List<MedicalRecordDetails> getChildDetailsOfType(AdditionalInfo parent, int type) {
        List<MedicalRecordDetails> result = new ArrayList<>();
        if (hasNoContextId(parent)) {
            return result;
        }
        // The same parent match as getChildDetails, further narrowed to one context type such as
        // 31 or 33.
        for (MedicalRecordDetails detail : details) {
            if (detail.getParentNodeID() != null
                    && detail.getParentNodeID().equals(parent.getContextID())
                    && detail.getAdditionalInfo().getContextType() == type) {
                result.add(detail);
            }
        }
        return result;
    }

    /**
     * Gets the details with same context id.
     *
     * @param additionalInfo the additional info
     * @return listOfMedicalRecordDetails details with same context
     */
    List<MedicalRecordDetails> getDetailsWithSameContextId(AdditionalInfo additionalInfo) {
        // Details in the list with a null context id never match.
        List<MedicalRecordDetails> result = new ArrayList<>();
        if (hasNoContextId(additionalInfo)) {
            return result;
        }
        for (MedicalRecordDetails detail : details) {
            // The comparison runs from the non-empty id of the argument, so an entry whose own id
            // is null just fails to match; the argument's entry matches itself while it is still
            // in the list.
            if (additionalInfo.getContextID().equals(detail.getAdditionalInfo().getContextID())) {
                result.add(detail);
            }
        }
        return result;
    }

    /**
     * Gets the details with same key.
     *
     * @param additionalInfo the additional info
     * @return listOfMedicalRecordDetails the details with same key
     */
    List<MedicalRecordDetails> getDetailsWithSameKey(AdditionalInfo additionalInfo) {
        List<MedicalRecordDetails> result = new ArrayList<>();
        if (hasNoContextId(additionalInfo)) {
            return result;
        }
        for (MedicalRecordDetails detail : details) {
            AdditionalInfo detailInfo = detail.getAdditionalInfo();
            // Both context id and key must match, so entries in the same context but with other
            // keys become separate text sections.
            if (additionalInfo.getContextID().equals(detailInfo.getContextID())
                    && detailInfo.getKey().equals(additionalInfo.getKey())) {
                result.add(detail);
            }
        }
        return result;
    }
}
