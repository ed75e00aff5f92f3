/*
 * Holds a section of discussed topics. It is built from detail entries and can be turned back into
 * additional infos and nodes. readDataFromRelatedDetails sorts entries by context type. Type 33
 * entries are merged per context ID into DiscussedTopic objects, and type 30 entries set the
 * section title, the show-all text and the editable flag. setDiscussedTopics then stamps each
 * topic with that flag and its position. transformMRToAdditionalInfoAndNodes works the other way:
 * it emits a parent node, the optional section-data and show-all infos, then every topic's own
 * infos and nodes, advancing the index by what each step produced.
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
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SectionDiscussedTopics extends BaseMedicalRecordSection {

    private static final String TAG = SectionDiscussedTopics.class.getSimpleName();

    private List<DiscussedTopic> discussedTopics;
    private boolean isEditable;
    private String showAllLinkText;
    private SectionTitle sectionTitle;
    private String title;

    public SectionDiscussedTopics() {
        discussedTopics = new ArrayList<>();
    }

    public SectionDiscussedTopics(List<MedicalRecordDetails> medicalRecordDetailsList) {
        super(medicalRecordDetailsList);
        // If a list is already assigned when the superclass constructor returns, it is kept;
        // otherwise an empty list is created so later adds and loops find a list.
        if (discussedTopics == null) {
            discussedTopics = new ArrayList<>();
        }
    }

    /**
     * Returns null when no section title is set; the caller drops nulls before returning its
     * result, so the section-data info is simply absent.
     */
    private AdditionalInfo generateSectionDataAdditionalInfo(Node parent, int index) {
        if(sectionTitle != null) {
            return MedicalRecordSupportModel.createCustomAdditionalInfo(parent, "SectionData", "",
                    MedicalRecordSupportModel.createNormalCaption(sectionTitle.getTitle()), AdditionalInfoFormatType.STRING,
                    AdditionalInfoImportance.NORMAL, index);
        } else {
            return null;
        }
    }
    /**
     * Returns null when no show-all text is set, which the caller removes later like the missing
     * section title.
     */
    private AdditionalInfo generateShowAllAdditionalInfo(Node parent, int index) {
        if(showAllLinkText == null) {
            return null;
        }

        return MedicalRecordSupportModel.createCustomAdditionalInfo(parent, "ShowAll", "",
                MedicalRecordSupportModel.createNormalCaption(showAllLinkText), AdditionalInfoFormatType.STRING,
                AdditionalInfoImportance.NORMAL, index);
    }

    /**
     * Uses the current isEditable value and zero-based list order, so three topics get indices 0,
     * 1 and 2; a later setEditable call does not reach topics already stamped.
     */
    private void initDiscussedTopics() {
        int index = 0;
        for (DiscussedTopic discussedTopic : discussedTopics) {
            discussedTopic.setEditable(isEditable);
            discussedTopic.setIndex(index);
            index++;
        }
    }

    /**
     * Appends without calling initDiscussedTopics, so the added topic keeps whatever index and
     * editable flag it already had.
     */
    public void addDiscussedTopic(DiscussedTopic discussedTopic) {
        this.discussedTopics.add(discussedTopic);
    }

    public List<DiscussedTopic> getDiscussedTopics() {
        return discussedTopics;
    }

    public boolean getIsEditable() {
        return isEditable;
    }

    public SectionTitle getSectionTitle() {
        return sectionTitle;
    }

    @Override
    public MedicalRecordSectionType getSectionType() {
        return MedicalRecordSectionType.DISCUSSED_TOPICS;
    }

    public String getShowAllLinkText() {
        return showAllLinkText;
    }

    @Override
    void readDataFromRelatedDetails(List<MedicalRecordDetails> medicalRecordDetailsList) {
        if(CollectionUtils.isNullOrEmpty(medicalRecordDetailsList)) {
            return;
        }

        // LinkedHashMap keeps the order in which context IDs first appear, so topics come out in
        // input order, and entries sharing an ID are merged into one topic.
        Map<String, DiscussedTopic> discussedTopicMap = new LinkedHashMap<>();

        for(MedicalRecordDetails medicalRecordDetails : medicalRecordDetailsList) {
            AdditionalInfo additionalInfo = medicalRecordDetails.getAdditionalInfo();
            // Only the first value and the first caption of each entry are read.
            AdditionalInfoValue additionalInfoValue = additionalInfo.getValues().get(0);
            Caption caption = additionalInfo.getCaptions().get(0);

            String key = additionalInfo.getKey();

            // context type 33: entry belonging to a single discussed topic
            if(additionalInfo.getContextType() == 33)  {
                DiscussedTopic discussedTopic = discussedTopicMap.get(additionalInfo.getContextID());

                // A topic first met through an entry that is neither a URL nor a nodeName entry is
                // not put in the map, so it appears only once a URL or nodeName entry with the
                // same context ID arrives.
                if(discussedTopic == null) {
                    discussedTopic = new DiscussedTopic();
                    discussedTopic.setId(additionalInfo.getContextID());
                }

                // The format check comes before the key check, so a URL-formatted entry sets the
                // external link even when its key is nodeName.
                if(additionalInfoValue.getFormatType() == AdditionalInfoFormatType.URL) {
                    DiscussedTopic.ExternalLink externalLink = new DiscussedTopic.ExternalLink();
                    externalLink.setCaption(caption.getCaption());
                    externalLink.setValue(additionalInfoValue.getValue());

                    discussedTopic.setExternalLink(externalLink);

                    discussedTopicMap.put(discussedTopic.getId(), discussedTopic);
                } else if("nodeName".equals(key)) {
                    discussedTopic.setTitle(additionalInfoValue.getValue());

                    discussedTopicMap.put(discussedTopic.getId(), discussedTopic);
                }

                // The section ID is set only once, by the first entry of either type, and comes
                // from the parent node ID here but from the context ID for section entries.
                if (StrUtils.isNullOrEmpty(getId())) {
                    setId(medicalRecordDetails.getParentNodeID());
                    setKey(key);
                }
            // context type 30: data of the section itself
            } else if(additionalInfo.getContextType() == 30) {
                if("SectionData".equals(key)) {
                    // SectionTitle gets an empty string for a null caption, while title keeps the
                    // null.
                    this.sectionTitle = new SectionTitle(caption.getCaption() != null ? caption.getCaption() : "");
                    this.title = caption.getCaption();
                } else if("ShowAll".equals(key)) {
                    this.showAllLinkText = caption.getCaption();
                } else if("Editable".equals(key)) {
                    // Boolean.valueOf yields true only for "true" in any letter case; null or any
                    // other text gives false.
                    this.isEditable = Boolean.valueOf(additionalInfoValue.getValue());
                }

                if (StrUtils.isNullOrEmpty(getId())) {
                    setId(additionalInfo.getContextID());
                    setKey(key);
                }
            } else {
                LoggingUtil.error(TAG, ".readDataFromRelatedDetails. Additional Info of context: " +
                        additionalInfo.getContextType() + " found!!");
            }
        }

        List<DiscussedTopic> topicList = new ArrayList<>(discussedTopicMap.values());
        // Replaces any earlier list and re-stamps indices and the editable flag read above.
        setDiscussedTopics(topicList);
    }

    /**
     * The given list is stored, not copied, and its topics are changed in place by
     * initDiscussedTopics; a null list makes that loop throw.
     */
    public void setDiscussedTopics(List<DiscussedTopic> discussedTopics) {
        this.discussedTopics = discussedTopics;

        initDiscussedTopics();
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public void setSectionTitle(SectionTitle sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public void setShowAllLinkText(String showAllLinkText) {
        this.showAllLinkText = showAllLinkText;
    }

    @Override
    public Pair<List<AdditionalInfo>, List<Node>> transformMRToAdditionalInfoAndNodes(Node parent, int index){
        List<Node> parentNodeList = new ArrayList<>();
        List<AdditionalInfo> parentNodeAdditionalInfos = new ArrayList<>();

        Node parentNode = MedicalRecordSupportModel.createNodeForCustomMedicalRecordParentNodeDiscussedTopics(parent,index);
            // Indices are advanced even when the infos turn out null: for index 5 the parent node
            // gets 5, section data 6, show-all 7, and topics start at 8.
            index++;

        AdditionalInfo sectionDataInfo = generateSectionDataAdditionalInfo(parentNode, index);
            index++;

        AdditionalInfo showAllInfo = generateShowAllAdditionalInfo(parentNode, index);
            index++;

        parentNodeList.add(parentNode);
        parentNodeAdditionalInfos.add(sectionDataInfo);
        parentNodeAdditionalInfos.add(showAllInfo);
        Pair<List<AdditionalInfo> , List<Node>> predefinedTopic= transformSectionChildrenAdditionalInfoAndNodes(parentNode,index);
        parentNodeAdditionalInfos.addAll(predefinedTopic.first);
        parentNodeList.addAll(predefinedTopic.second);

        // Drops the null section-data and show-all entries; removeAll removes every null, not just
        // the first.
        parentNodeAdditionalInfos.removeAll(Collections.singletonList(null));

        return new Pair<>(parentNodeAdditionalInfos,parentNodeList);
    }

    /**
     * Each topic gets the current index and may create items under the given parent node; the
     * index then moves on by the number of infos plus nodes it returned.
     */
    public Pair<List<AdditionalInfo>, List<Node>> transformSectionChildrenAdditionalInfoAndNodes(Node parent, int index){
        List<Node> nodeList = new ArrayList<>();
        List<AdditionalInfo> additionalInfos = new ArrayList<>();

        for (DiscussedTopic topic : this.discussedTopics) {
            Pair<List<AdditionalInfo>,List<Node>> info= topic.transformMRToAdditionalInfoAndNodes(parent,index);

            additionalInfos.addAll(info.first);
            nodeList.addAll(info.second);

            // For example, a topic at index 8 returning two infos and one node makes the next
            // topic start at 11; nulls in a topic's list are counted before they are removed
            // below.
            index = index + info.first.size() + info.second.size();
        }

        additionalInfos.removeAll(Collections.singletonList(null));

        return new Pair<>(additionalInfos,nodeList);
    }
}
