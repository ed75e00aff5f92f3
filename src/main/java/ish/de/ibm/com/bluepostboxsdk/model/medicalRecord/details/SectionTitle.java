/*
 * Holds a section heading and converts it both ways: readDataFromRelatedDetails reads the caption
 * and context id of the first detail, and transformMRToAdditionalInfoAndNodes builds one node plus
 * one AdditionalInfo keyed SectionData that carries the title as its caption.
 */
package ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details;

import android.util.Pair;

import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordSectionType;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordSupportModel;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SectionTitle extends BaseMedicalRecordSection {
    private String title;

    public SectionTitle() {
    }

    public SectionTitle(String title) {
        this.title = title;
    }

    public SectionTitle(List<MedicalRecordDetails> details) {
        super(details);
    }

    @Override
    public MedicalRecordSectionType getSectionType() {
        return MedicalRecordSectionType.SECTION_TITLE;
    }

    public String getTitle() {
        return title;
    }

    @Override
    void readDataFromRelatedDetails(List<MedicalRecordDetails> detailsList) {
        if (CollectionUtils.isNullOrEmpty(detailsList)) {
            return;
        }
        // Only the first detail is read, and it must have at least one caption. A null caption
        // becomes an empty title.
        Caption caption = detailsList.get(0).getAdditionalInfo().getCaptions().get(0);
        String title = caption.getCaption() != null ? caption.getCaption() : "";
        setTitle(title);
        // The id is overwritten unconditionally, whereas SectionTable only fills an empty id.
        setId(detailsList.get(0).getAdditionalInfo().getContextID());
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Pair<List<AdditionalInfo>, List<Node>> transformMRToAdditionalInfoAndNodes(Node parent, int detailsCount) {
        List<Node> nodes = new ArrayList<>();
        List<AdditionalInfo> additionalInfos = new ArrayList<>();
        // The node is created first because the AdditionalInfo is attached to it. detailsCount
        // goes to the node and detailsCount + 1 goes to the info, for example 5 and 6.
        Node nodeSectionTitle = MedicalRecordSupportModel.createNodeForMedicalRecordSectionTitle(parent, detailsCount);
        AdditionalInfo additionalInfoTitle = MedicalRecordSupportModel.createCustomAdditionalInfo(nodeSectionTitle, "SectionData", "", MedicalRecordSupportModel.createNormalCaption(title),
                AdditionalInfoFormatType.STRING, AdditionalInfoImportance.NORMAL, detailsCount + 1);
        nodes.add(nodeSectionTitle);
        additionalInfos.add(additionalInfoTitle);
        return new Pair<>(additionalInfos, nodes);
    }
}
