/*
 * Holds an internal-link section read from the first detail entry alone. That entry's reference
 * node ID becomes the link target, its first value the link text, and its context ID the section
 * ID.
 */
package ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details;

import android.util.Pair;

import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordSectionType;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;

import java.util.List;

public class SectionInternalLink extends BaseMedicalRecordSection {

    private String linkMessageReferenceID;

    private String linkText;

    public SectionInternalLink(List<MedicalRecordDetails> medicalRecordDetailsList) {
        super(medicalRecordDetailsList);
    }

    public String getLinkMessageReferenceID() {
        return linkMessageReferenceID;
    }

    public String getLinkText() {
        return linkText;
    }

    @Override
    public MedicalRecordSectionType getSectionType() {
        return MedicalRecordSectionType.INTERNAL_LINK;
    }

    @Override
    void readDataFromRelatedDetails(List<MedicalRecordDetails> medicalRecordDetailsList) {
        if(CollectionUtils.isNullOrEmpty(medicalRecordDetailsList)) {
            return;
        }

        // Any entries after the first are ignored; an empty or null list leaves the link fields
        // unset.
        linkMessageReferenceID = medicalRecordDetailsList.get(0).getReferenceNodeID();
        // The first value of the first entry's additional info supplies the text shown for the
        // link.
        linkText = ((AdditionalInfoValue) medicalRecordDetailsList.get(0).getAdditionalInfo().getValues().
                get(0)).getValue();
        setId(medicalRecordDetailsList.get(0).getAdditionalInfo().getContextID());
    }

    public void setLinkMessageReferenceID(String linkMessageReferenceID) {
        this.linkMessageReferenceID = linkMessageReferenceID;
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }

    @Override
    public Pair<List<AdditionalInfo>, List<Node>> transformMRToAdditionalInfoAndNodes(Node parent, int index) {
        return null;
    }

}
