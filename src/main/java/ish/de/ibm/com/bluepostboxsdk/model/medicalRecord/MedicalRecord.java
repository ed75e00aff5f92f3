/*
 * Extends the lite record with detail entries and sections. Its transformation first takes the
 * lite pair from super, then appends each section's pair in list order. The details list takes no
 * part in the transformation. With no sections the result is exactly the lite pair; otherwise the
 * given node itself is also appended after all section nodes.
 */
package ish.de.ibm.com.bluepostboxsdk.model.medicalRecord;

import android.util.Pair;

import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.MedicalRecordDetails;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MedicalRecord extends MedicalRecordLite implements ITransformMedicalRecord, Serializable {

    // lists

    private List<MedicalRecordDetails> details = new ArrayList<>();
    private List<MedicalRecordSection> detailsSections = new ArrayList<>();

    // constructor

    public MedicalRecord() {
    }

    // public methods

    public void addDetail(MedicalRecordDetails details) {

        this.details.add(details);
    }

    public void addDetailSection(MedicalRecordSection section) {

        detailsSections.add(section);
    }

    // properties (getters & setters)

    public List<MedicalRecordDetails> getDetails() {
        return details;
    }

    public List<MedicalRecordSection> getDetailsSections() {
        return detailsSections;
    }

    public void setDetails(List<MedicalRecordDetails> details) {
        this.details = details;
    }

    // implementation

    @Override
    public Pair<List<AdditionalInfo>, List<Node>> transformMRToAdditionalInfoAndNodes(Node node, int descriptionIndex) {
        int nextDescriptionIndex = descriptionIndex;
        Pair<List<AdditionalInfo>, List<Node>> nodePair;
        nodePair = super.transformMRToAdditionalInfoAndNodes(node, nextDescriptionIndex);
        // The next index moves past everything produced so far, infos and nodes alike. For
        // example, starting at 0 with two medical areas, super yields 7 infos and no nodes, so the
        // first section starts numbering at 7.
        nextDescriptionIndex += nodePair.first.size() + nodePair.second.size();

        if (!CollectionUtils.isNullOrEmpty(detailsSections)) {
            for (MedicalRecordSection mrSection : detailsSections) {
                Pair<List<AdditionalInfo>, List<Node>> sectionPair = mrSection.transformMRToAdditionalInfoAndNodes(node, nextDescriptionIndex);
                nodePair.first.addAll(sectionPair.first);
                nodePair.second.addAll(sectionPair.second);

                // Advancing by each section's output keeps section numbering consecutive. With
                // sections yielding 2 infos and 1 node from index 7, the next section starts at
                // 10.
                nextDescriptionIndex += sectionPair.first.size() + sectionPair.second.size();
            }

            //Add node to nodePair to handle last node addition
            nodePair.second.add(node);
        }

        return nodePair;
    }
}
