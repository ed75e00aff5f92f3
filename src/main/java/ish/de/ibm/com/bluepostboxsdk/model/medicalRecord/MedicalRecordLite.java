/*
 * Holds a medical record's summary fields and derives a sortable timestamp from its treatment
 * start and end strings. The comparator sorts newest first and breaks ties by title. The
 * transformation emits a fixed sequence of additional infos with consecutive indexes and never
 * produces nodes. The subclass relies on this when it advances its index. The timestamp holds only
 * what fillTimestamp or setTimestamp last put there, so it must be filled before sorting.
 */
package ish.de.ibm.com.bluepostboxsdk.model.medicalRecord;

import android.util.Pair;

import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MedicalRecordLite implements ITransformMedicalRecord, Serializable {

    public final static Comparator<MedicalRecordLite> TIMESTAMP_AND_TITLE_COMPARATOR = new Comparator<MedicalRecordLite>() {
        @Override
        public int compare(MedicalRecordLite left, MedicalRecordLite right) {
            // Comparing right against left gives descending order: timestamps 200 and 100 put the
            // 200 record first.
            int timestampComparison = Long.valueOf(right.getTimestamp()).compareTo(left.getTimestamp());

            // A tie is broken by title, case-insensitive and ascending, only when both titles are
            // non-empty. Otherwise the comparator returns 0 and the two records count as equal.
            if (timestampComparison == 0 && !StrUtils.isNullOrEmpty(left.getTitle()) && !StrUtils.isNullOrEmpty(right.getTitle())) {
                timestampComparison = left.getTitle().compareToIgnoreCase(right.getTitle()); // case insensitive
            }

            return timestampComparison;
        }
    };

    // fields

    private String billingAmountUnit;
    private String billingAmountValue;
    private boolean isCustomMedicalRecord;
    private String iconType;
    private List<String> medicalAreaIDs;
    private String medicalRecordID;
    private String personID;
    private long timestamp;
    private String title;
    private String treatmentEnd;
    private String treatmentStart;

    // services

    public void fillTimestamp() {
        // A missing start or end counts as 0, so a record with neither gets timestamp 0.
        long beginTimestamp = StrUtils.isNullOrEmpty(treatmentStart) ? 0 : DateUtils.stringToMillis(treatmentStart);
        long endTimestamp = StrUtils.isNullOrEmpty(treatmentEnd) ? 0 : DateUtils.stringToMillis(treatmentEnd);
        // Takes the later of the two. With start 1000 and a missing end, end is 0, so the result
        // is 1000; with both present, the larger value wins.
        timestamp = beginTimestamp <= endTimestamp ? endTimestamp : beginTimestamp;
    }

    // properties (getters & setters)

    public String getBillingAmountUnit() {
        return billingAmountUnit;
    }

    public String getBillingAmountValue() {
        return billingAmountValue;
    }

    public String getIconType() {
        return iconType;
    }

    public List<String> getMedicalAreaIDs() {
        return medicalAreaIDs;
    }

    public String getMedicalRecordID() {
        return medicalRecordID;
    }

    public String getPersonID() {
        return personID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getTreatmentEnd() {
        return treatmentEnd;
    }

    public String getTreatmentStart() {
        return treatmentStart;
    }

    public boolean isCustomMedicalRecord() {
        return isCustomMedicalRecord;
    }

    // boolean methods

    public boolean isRegularMedicalRecord() {
        return !isCustomMedicalRecord;
    }

    public void setBillingAmountUnit(String billingAmountUnit) {
        this.billingAmountUnit = billingAmountUnit;
    }

    public void setBillingAmountValue(String billingAmountValue) {
        this.billingAmountValue = billingAmountValue;
    }

    public void setCustomMedicalRecord(boolean customMedicalRecord) {
        isCustomMedicalRecord = customMedicalRecord;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public void setMedicalAreaIDs(List<String> medicalAreaIDs) {
        this.medicalAreaIDs = medicalAreaIDs;
    }

    public void setMedicalRecordID(String medicalRecordID) {
        this.medicalRecordID = medicalRecordID;
    }

    public void setPersonID(String personID) {
        this.personID = personID;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTreatmentEnd(String treatmentEnd) {
        this.treatmentEnd = treatmentEnd;
    }

    public void setTreatmentStart(String treatmentStart) {
        this.treatmentStart = treatmentStart;
    }

    // implementation

    @Override
    public Pair<List<AdditionalInfo>, List<Node>> transformMRToAdditionalInfoAndNodes(Node node, int descriptionIndex) {
        int nextDescriptionIndex = descriptionIndex;
        List<AdditionalInfo> infos = new ArrayList<>();
        List<Node> nodes = new ArrayList<>();

        // Post-increment gives the person entry descriptionIndex itself and moves the counter on
        // for the next entry.
        infos.add(MedicalRecordSupportModel.createPersonAdditionalInfo(node, getPersonID(), nextDescriptionIndex++));

        // medicalAreaIDs must be non-null here, since the loop iterates it directly. Each area
        // takes one index.
        for (String medicalAreaID : getMedicalAreaIDs()) {
            infos.add(MedicalRecordSupportModel.createMedicalAreaAdditionalInfo(node, medicalAreaID, nextDescriptionIndex));
            nextDescriptionIndex++;
        }
        // Starting at 5 with two areas: person 5, areas 6 and 7, title 8, icon 9, start 10 and end
        // 11. That is 7 entries, which is how far the caller advances.
        infos.add(MedicalRecordSupportModel.createTitleAdditionalInfo(node, getTitle(), nextDescriptionIndex++));
        infos.add(MedicalRecordSupportModel.createIconTypeAdditionalInfo(node, getIconType(), nextDescriptionIndex++));
        infos.add(MedicalRecordSupportModel.createTreatmentStartAdditionalInfo(node, getTreatmentStart(), nextDescriptionIndex++));
        infos.add(MedicalRecordSupportModel.createTreatmentEndAdditionalInfo(node, getTreatmentEnd(), nextDescriptionIndex++));
        // The node list is always empty at this level.
        return new Pair<>(infos, nodes);
    }
}
