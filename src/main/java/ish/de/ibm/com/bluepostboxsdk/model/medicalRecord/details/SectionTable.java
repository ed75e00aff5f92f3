/*
 * Builds a table section from a flat list of medical record details: readDataFromRelatedDetails
 * uses context type 30 details for the title and section id, groups type 31 details by context id
 * into TableRowItem rows, and turns each row detail into that row's title, date or a text cell.
 * Details of any other context type are skipped.
 */
package ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details;

import android.util.Pair;

import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordSectionType;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.FormatTypeUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SectionTable extends BaseMedicalRecordSection {
    private SectionTitle title;
    /**
     * Filled from HashMap values, so the order is unspecified; TableRowItem.compareTo offers a
     * date-then-index order.
     */
    private List<TableRowItem> tableRows;

    public SectionTable() {
    }

    public SectionTable(List<MedicalRecordDetails> details) {
        super(details);
    }

    @Override
    public MedicalRecordSectionType getSectionType() {
        return MedicalRecordSectionType.TABLE;
    }

    public List<TableRowItem> getTableRows() {
        return tableRows;
    }

    public SectionTitle getTitle() {
        return title;
    }

    @Override
    void readDataFromRelatedDetails(List<MedicalRecordDetails> detailsList) {
        // Returns early on null or empty input, leaving title and tableRows unchanged, which is
        // null on a fresh instance.
        if (CollectionUtils.isNullOrEmpty(detailsList)) {
            return;
        }
        // Keyed by context id, so every detail sharing a context id fills one row.
        Map<String, TableRowItem> tableItemMap = new HashMap<>();
        title = new SectionTitle();
        for (MedicalRecordDetails medicalRecordDetails : detailsList) {
            AdditionalInfo additionalInfo = medicalRecordDetails.getAdditionalInfo();
            // Only the first value and the first caption are used; an empty list makes get(0)
            // throw.
            AdditionalInfoValue additionalInfoValue = additionalInfo.getValues().get(0);
            Caption caption = additionalInfo.getCaptions().get(0);
            // 30: section structure (title), 31: table row content
            if (additionalInfo.getContextType() == 30) {
                if ("SectionData".equals(additionalInfo.getKey())) {
                    title.setTitle(caption.getCaption() != null ? caption.getCaption() : "");
                    // The section id comes from whichever appears first: this SectionData context
                    // id, or the parent node id of an earlier row detail.
                    if (StrUtils.isNullOrEmpty(getId())) {
                        setId(additionalInfo.getContextID());
                    }
                }
                continue;
            } else if (additionalInfo.getContextType() != 31) {
                continue;
            }
            TableRowItem tableRow = tableItemMap.get(additionalInfo.getContextID());
            // The first detail for a context id fixes the row's id and index.
            if (tableRow == null) {
                tableRow = new TableRowItem();
                tableRow.setId(additionalInfo.getContextID());
                tableRow.setIndex(medicalRecordDetails.getNodeIndex());
            }
            String key = additionalInfo.getKey();
            if ("nodeName".equals(key)) {
                tableRow.setTitle(additionalInfoValue.getValue());
            } else if ("itemDate".equals(key) && additionalInfoValue.getFormatType() == AdditionalInfoFormatType.DATE) {
                tableRow.setDate(DateUtils.stringToDate(additionalInfoValue.getValue(), "yyyy-MM-dd"));
            } else {
                String fieldValueText = additionalInfoValue.getValue();
                String fieldValueUnit = "";
                if (additionalInfoValue.getFormatType() == AdditionalInfoFormatType.AMOUNT) {
                    // An amount without a unit defaults to the euro sign: value 12 with an empty
                    // unit is formatted with € and stores € as the cell unit.
                    fieldValueUnit = StrUtils.isNullOrEmpty(additionalInfoValue.getUnit()) ? "\u20ac" : additionalInfoValue.getUnit();
                    fieldValueText = FormatTypeUtils.getFormattedAmount(fieldValueText, fieldValueUnit);
                }
                SectionSimpleTextField simpleTextField = new SectionSimpleTextField();
                simpleTextField.setCaption(caption.getCaption());
                simpleTextField.setValue(fieldValueText);
                simpleTextField.setValueUnit(fieldValueUnit);
                // Cell ids are random ints, so they differ between reads of the same data.
                simpleTextField.setId(String.valueOf(new Random().nextInt()));
                tableRow.addItem(simpleTextField);
            }
            if (StrUtils.isNullOrEmpty(getId())) {
                setId(medicalRecordDetails.getParentNodeID());
            }
            tableItemMap.put(additionalInfo.getContextID(), tableRow);
        }
        tableRows = new ArrayList<>(tableItemMap.values());
    }

    public void setTitle(SectionTitle title) {
        this.title = title;
    }

    @Override
    public Pair<List<AdditionalInfo>, List<Node>> transformMRToAdditionalInfoAndNodes(Node parentNode, int nextNodeIndex) {
        return null;
    }
}
