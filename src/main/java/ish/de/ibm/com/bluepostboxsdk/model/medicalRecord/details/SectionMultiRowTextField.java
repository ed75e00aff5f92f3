/*
 * Reads a multi-row text section and writes it back as one multi-line additional info. Placeholder
 * captions become the value hint, and all other captions become the caption.
 */
package ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details;

import android.util.Pair;

import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordSectionType;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordSupportModel;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-row text field section. Every entry overwrites value, editable flag and ID, and every entry
 * with a non-empty key the key, so the last entry wins.
 */
public class SectionMultiRowTextField extends BaseMedicalRecordSection {
    /**
     * Filled from the entries' editable flag but not passed on when the section is written back.
     */
    private boolean isEditable;
    private String caption;
    private String valueHint;

    public SectionMultiRowTextField() {
    }

    public SectionMultiRowTextField(List<MedicalRecordDetails> medicalRecordDetailsList) {
        super(medicalRecordDetailsList);
    }

    public String getCaption() {
        return caption;
    }

    @Override
    public MedicalRecordSectionType getSectionType() {
        return MedicalRecordSectionType.MULTI_ROW_TEXT_FIELD;
    }

    public String getValueHint() {
        return valueHint;
    }

    public boolean isEditable() {
        return isEditable;
    }

    @Override
    void readDataFromRelatedDetails(List<MedicalRecordDetails> medicalRecordDetailsList) {
        // On a null or empty list every field keeps its previous value.
        if(CollectionUtils.isNullOrEmpty(medicalRecordDetailsList)) {
            return;
        }

        for(MedicalRecordDetails medicalRecordDetails : medicalRecordDetailsList) {
            AdditionalInfo additionalInfo = medicalRecordDetails.getAdditionalInfo();
            // Only the first value and first caption of each entry are used.
            AdditionalInfoValue additionalInfoValue = additionalInfo.getValues().get(0);
            Caption caption = additionalInfo.getCaptions().get(0);

            // Any caption type other than Placeholder, including a null type, is treated as the
            // visible caption.
            boolean isPlaceholder = "Placeholder".equals(caption.getType());
            String captionValue = caption.getCaption();

            if(isPlaceholder) {
                this.valueHint = captionValue;
            } else {
                this.caption = captionValue;
            }

            // Value and editable flag are overwritten by every entry, so a later entry with an
            // empty value replaces an earlier filled one.
            setValue(additionalInfoValue.getValue());
            this.isEditable = additionalInfo.isEditable();

            if (!StrUtils.isNullOrEmpty(additionalInfo.getKey())) {
                setKey(additionalInfo.getKey());
            }

            // The ID comes from each entry in turn. After the loop it belongs to the last entry,
            // and the key to the last entry that has a non-empty key.
            setId(additionalInfo.getContextID());
        }
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public void setValueHint(String valueHint) {
        this.valueHint = valueHint;
    }

    @Override
    public Pair<List<AdditionalInfo>, List<Node>> transformMRToAdditionalInfoAndNodes(Node parent, int index) {
        List<Node> nativeList = new ArrayList<>();
        List<AdditionalInfo> additionalInfos = new ArrayList<>();

        // Uses the key and value kept by the base class and the visible caption; the hint and
        // editable flag are not written, and the info is placed at the given index directly under
        // the parent.
        AdditionalInfo additionalInfo = MedicalRecordSupportModel.createCustomAdditionalInfo(parent, getKey(), getValue(),
                MedicalRecordSupportModel.createNormalCaption(caption), AdditionalInfoFormatType.MULTI_LINE,
                AdditionalInfoImportance.NORMAL, index);

        additionalInfos.add(additionalInfo);

        // No node is created for this section, so the node list is always empty.
        return new Pair<>(additionalInfos,nativeList);
    }


}
