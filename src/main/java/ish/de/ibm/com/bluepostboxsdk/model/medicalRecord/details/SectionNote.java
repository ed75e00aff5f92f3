/*
 * Holds a note section with a title, a hint, a value and an editable flag. It is written back as a
 * personal-note node that carries one multi-line SectionData info. Reading walks every entry, and
 * later entries overwrite earlier ones.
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

import java.util.ArrayList;
import java.util.List;

public class SectionNote extends BaseMedicalRecordSection {
    private String title;
    private String hint;
    private boolean isEditable;

    public SectionNote() {
    }

    public SectionNote(List<MedicalRecordDetails> medicalRecordDetailsList) {
        super(medicalRecordDetailsList);
    }

    public String getHint() {
        return hint;
    }

    @Override
    public MedicalRecordSectionType getSectionType() {
        return MedicalRecordSectionType.NOTE;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEditable() {
        return isEditable;
    }

    @Override
    void readDataFromRelatedDetails(List<MedicalRecordDetails> medicalRecordDetailsList) {
        if(CollectionUtils.isNullOrEmpty(medicalRecordDetailsList)) {
            return;
        }

        for(MedicalRecordDetails medicalRecordDetails : medicalRecordDetailsList) {
            AdditionalInfo additionalInfo = medicalRecordDetails.getAdditionalInfo();
            AdditionalInfoValue additionalInfoValue = additionalInfo.getValues().get(0);
            Caption caption = additionalInfo.getCaptions().get(0);

            // Only Placeholder and Normal caption types are used; any other type leaves both title
            // and hint unchanged.
            if ("Placeholder".equals(caption.getType())) {
                this.hint = caption.getCaption();
            } else if("Normal".equals(caption.getType())) {
                this.title = caption.getCaption();
            }

            // Value, editable flag, ID and key are replaced by every entry, so after the loop they
            // come from the last one, even when its key or ID is empty.
            setValue(additionalInfoValue.getValue());
            this.isEditable = additionalInfo.isEditable();

            setId(additionalInfo.getContextID());
            setKey(additionalInfo.getKey());
        }
    }

    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Pair<List<AdditionalInfo>, List<Node>> transformMRToAdditionalInfoAndNodes(Node parent, int index){
        List<Node> nodeList = new ArrayList<>();
        List<AdditionalInfo> additionalInfoList = new ArrayList<>();

        Node node = MedicalRecordSupportModel.createNodeForMedicalRecordPersonalNote(parent,index);
        // The node takes the given index and the info the next one: for index 4 the node gets 4
        // and the SectionData info 5.
        index++;

        // The key is always SectionData rather than the stored key, and the hint is not written
        // out.
        AdditionalInfo out = MedicalRecordSupportModel.createCustomAdditionalInfo(node, "SectionData",
                 getValue(),
                MedicalRecordSupportModel.createNormalCaption(title), AdditionalInfoFormatType.MULTI_LINE,
                AdditionalInfoImportance.NORMAL, index);
        // The editable flag is set on the created info after creation, so the written note keeps
        // the flag read in.
        out.setEditable(this.isEditable);
        nodeList.add(node);
        additionalInfoList.add(out);

        return new Pair<>(additionalInfoList,nodeList);

    }

}
