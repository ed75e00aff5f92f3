/*
 * Turns one server delivery, read by Gson from the named JSON fields, into local updates.
 * initMedicalObjects sorts additional infos into medical-record, person and medical-area
 * placeholders keyed by context ID, then fills incomplete ones from MedicalRecordRepository.
 * handleMedicalRecordsVisibilityByNode collects deleted and newly visible records from the nodes.
 * applyPhotoTransformation rewrites stored node details for submission, letter and item nodes,
 * uses up matching messages, applies pending sync changes and gathers the resulting submissions in
 * submissionsMap. The result maps and lists grow across calls and the getters return them live, so
 * callers read them after the init and transform methods have run.
 */
package ish.de.ibm.com.bluepostboxsdk.model.document;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.bridge.SubmissionArchiveBridge;
import ish.de.ibm.com.bluepostboxsdk.database.sync.DataToSyncDao;
import ish.de.ibm.com.bluepostboxsdk.database.node.MedicalRecordRepository;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionDatabase;
import ish.de.ibm.com.bluepostboxsdk.nodedetail.NodeDetailDao;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;
import ish.de.ibm.com.bluepostboxsdk.model.DataToSync;
import ish.de.ibm.com.bluepostboxsdk.model.akte.MedicalArea;
import ish.de.ibm.com.bluepostboxsdk.model.akte.Person;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBData;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordLite;
import ish.de.ibm.com.bluepostboxsdk.model.photo.InfoType;
import ish.de.ibm.com.bluepostboxsdk.model.photo.NodeDetail;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionType;
import ish.de.ibm.com.bluepostboxsdk.network.requests.clientSendData.SubmissionUploadHandler;
import ish.de.ibm.com.bluepostboxsdk.submission.SubmissionRepository;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.MedicalRecordUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelectorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serialized data received from the server, holding nodes, additional infos
 * and messages, together with the medical objects and submissions built from them.
 */
public class ReceivedData extends BaseIdentity implements Serializable {
    private static final String TAG = ReceivedData.class.getSimpleName();

    @SerializedName("additionalInfos")
    private List<AdditionalInfo> additionalInfos;
    @SerializedName("clientID")
    private String clientID;
    @SerializedName("correlationID")
    private String correlationID;
    /**
     * Set only by initCustomBpbData and null until that runs.
     */
    private BPBData customBpbData;
    @SerializedName("encryptionPublicKeyHash")
    private String encryptionPublicKeyHash;
    /**
     * Changed only through setCompletelyProcessed; no processing method here sets it.
     */
    private boolean isCompletelyProcessed;
    @SerializedName("messages")
    private List<Message> messages;
    @SerializedName("nodes")
    private List<Node> nodes;
    @SerializedName("providerID")
    private String providerID;
    @SerializedName("sender")
    private Address sender;
    @SerializedName("sentDate")
    private String sentDate;

    /**
     * Base64 text; when it is non-empty, getSubmissionNodeDetails decodes it into a session-key
     * node detail.
     */
    @SerializedName("sessionKey")
    private String sessionKey;

    private String topic;
    /**
     * Set to true by initMedicalObjects when an info is classified as an insurance-policy info;
     * nothing here resets it.
     */
    private boolean updateInsurancePolicies;

    /**
     * Keyed by record ID, in the order IDs first appeared. A value can be null when
     * addMedicalRecords found no stored record.
     */
    private Map<String, MedicalRecordLite> medicalRecordsLite = new LinkedHashMap<>();
    /**
     * Keyed by person ID, which is the additional info's context ID; getPerson adds placeholders
     * and initPersons swaps in stored persons.
     */
    private Map<String, Person> personMap = new LinkedHashMap<>();
    private Map<String, MedicalArea> medicalAreaMap = new LinkedHashMap<>();

    /**
     * Node IDs of type-6 nodes that arrived with the NULL view selector; exposed through
     * medicalRecordIDs().
     */
    private List<String> medicalRecordDeletedIDs = new ArrayList<>();
    /**
     * Record IDs named by medical-record-detail infos, each kept once.
     */
    private List<String> updatedMedicalRecordsDetailIDs = new ArrayList<>();

    /**
     * Submissions built by applyPhotoTransformation, keyed by submission ID; a later put for the
     * same ID replaces the earlier one.
     */
    private Map<String, Submission> submissionsMap = new LinkedHashMap<>();

    public ReceivedData() {
    }

    /**
     * Looks up the stored record only the first time a node ID is seen. The result is stored even
     * when it is null, so the key exists and later calls for that ID skip the repository.
     */
    private void addMedicalRecords(Node receivedNode) {
        if (!medicalRecordsLite.containsKey(receivedNode.getNodeID())) {
            MedicalRecordLite medicalRecord = MedicalRecordRepository.getInstance().findMedicalRecord(receivedNode.getNodeID(),
                    receivedNode.getNodeType(), ViewSelector.MEDICALRECORD);
            medicalRecordsLite.put(receivedNode.getNodeID(), medicalRecord);
        }
    }

    /**
     * Applies a pending local sync entry for this submission and then deletes that entry, so each
     * entry is applied once. Returns null when the entry marks the submission deleted; otherwise
     * returns the same submission object.
     */
    private Submission applyNewlyUpdateToSubmissionIfNeeded(Submission submission) {
        DataToSync dataToSync = DataToSyncDao.getInstance().findByNode(submission.getSubmissionID(), 3);

        if (dataToSync != null) {
            if (Boolean.TRUE.equals(dataToSync.getIsDeleted())) {
                // Submission is deleted
                SubmissionDatabase.getInstance().markSubmissionAsDeleted(submission.getSubmissionID());
                // A null return tells applyPhotoTransformation not to add this submission to
                // submissionsMap.
                submission = null;
            } else if (dataToSync.getIsArchived() != null &&
                    dataToSync.getIsArchived() != submission.isArchived()) {
                // Runs only when the sync flag differs from the submission's current state. True
                // archives the submission; false sets its type back to Invoice.
                if (Boolean.TRUE.equals(dataToSync.getIsArchived())) {
                    // Submission is archived
                    SubmissionArchiveBridge.getInstance().archiveSubmissions(Collections.singletonList(submission));
                } else {
                    // Submission is unarchived
                    SubmissionArchiveBridge.getInstance().setSubmissionType(Collections.singletonList(submission),
                            SubmissionType.Invoice);
                }
            }

            // Delete DataToSync
            DataToSyncDao.getInstance().deleteById(dataToSync);
        }
        return submission;
    }

    /**
     * Gets or creates the area placeholder for the info's context ID, so several infos for one
     * area fill the same object.
     */
    private MedicalArea getMedicalArea(AdditionalInfo additionalInfo) {
        String medicalAreaId = additionalInfo.getContextID();
        MedicalArea medicalArea = medicalAreaMap.get(medicalAreaId);
        if (medicalArea == null) {
            medicalArea = new MedicalArea();
            medicalArea.setMedicalAreaID(medicalAreaId);
            medicalAreaMap.put(medicalAreaId, medicalArea);
        }
        return medicalArea;
    }

    /**
     * A new placeholder gets an empty area-ID list so populateMedicalRecordLite can append to it.
     * It also replaces a null value left by addMedicalRecords, because get returns null for both
     * cases.
     */
    private MedicalRecordLite getMedicalRecordLite(AdditionalInfo additionalInfo) {
        String medicalRecordId = additionalInfo.getContextID();
        MedicalRecordLite medicalRecord = medicalRecordsLite.get(medicalRecordId);
        if (medicalRecord == null) {
            medicalRecord = new MedicalRecordLite();
            medicalRecord.setMedicalRecordID(medicalRecordId);
            medicalRecord.setMedicalAreaIDs(new ArrayList<String>());
            medicalRecordsLite.put(medicalRecord.getMedicalRecordID(), medicalRecord);
        }
        return medicalRecord;
    }

    /**
     * Linear search that returns the first node whose ID equals the info's context ID, or null.
     * Each node must have a non-null ID for equals to be called.
     */
    private Node getNodeByAdditionalInfo(List<Node> nodes, AdditionalInfo additionalInfo) {
        Node additionalInfoNode = null;
        if (!CollectionUtils.isNullOrEmpty(nodes)) {
            for (Node node : nodes) {
                if (node.getNodeID().equals(additionalInfo.getContextID())) {
                    additionalInfoNode = node;
                    break;
                }
            }
        }
        return additionalInfoNode;
    }

    /**
     * Gets or creates the person placeholder for the info's context ID.
     */
    private Person getPerson(AdditionalInfo additionalInfo) {
        String contextID = additionalInfo.getContextID();
        Person contextPerson = personMap.get(contextID);
        if (contextPerson == null) {
            contextPerson = new Person();
            contextPerson.setPersonID(contextID);
            personMap.put(contextID, contextPerson);
        }
        return contextPerson;
    }

    /**
     * Builds the node details for one submission node from the first matching additional info.
     * Returns null when there are no infos or no node. Returns an empty list when no info yields
     * an info-type detail. Otherwise it returns submission type, info type, sent status, timestamp
     * and an optional session key, in that order.
     */
    private List<NodeDetail> getSubmissionNodeDetails(Node submissionNode) {
        List<NodeDetail> nodeDetails = null;
        if (!CollectionUtils.isNullOrEmpty(additionalInfos) && submissionNode != null) {
            nodeDetails = new ArrayList<>();
            for (AdditionalInfo additionalInfo : additionalInfos) {
                if (additionalInfo != null) {
                    // Because && binds tighter than ||, this matches either an InfoType info in
                    // submission-item context whose root ID is this node, or any
                    // letter-submission-item info that has values, whatever its root ID or key.
                    // The first form does not check the values list before get(0).
                    if ((additionalInfo.isInSubmissionItemContext() &&
                            additionalInfo.getContextRootID().equals(submissionNode.getNodeID()) &&
                            additionalInfo.getKey().equals("InfoType")) ||
                            (additionalInfo.isInLetterSubmissionItemContext()) &&
                                    !CollectionUtils.isNullOrEmpty(additionalInfo.getValues())) {
                        // Only the first value is read; it is the InfoType number as decimal text,
                        // compared against each enum constant's int value.
                        AdditionalInfoValue submissionTypeInfo = additionalInfo.getValues().get(0);
                        NodeDetail nodeDetail = null;
                        // Barcode and Photo both map to Invoice with info type 0, so the original
                        // kind is not kept. The key-value variants below keep the parsed number.
                        if (submissionTypeInfo.getValue().equals(String.valueOf(InfoType.Barcode.getIntValue())) ||
                                submissionTypeInfo.getValue().equals(String.valueOf(InfoType.Photo.getIntValue()))) {
                            nodeDetails.add(NodeDetail.createSubmissionTypeDetail(SubmissionType.Invoice));
                            nodeDetail = NodeDetail.createInfoTypeDetail(0);
                        } else if (submissionTypeInfo.getValue().equals(String.valueOf(InfoType.BarcodeWithKVPairs.getIntValue())) ||
                                submissionTypeInfo.getValue().equals(String.valueOf(InfoType.PhotoWithKVPairs.getIntValue()))) {
                            nodeDetails.add(NodeDetail.createSubmissionTypeDetail(SubmissionType.InvoiceWithKeyValues));
                            nodeDetail = NodeDetail.createInfoTypeDetail(NumberUtils.getIntFromString(submissionTypeInfo.getValue()));
                        } else if (submissionTypeInfo.getValue().equals(String.valueOf(InfoType.AddressChange.getIntValue())) ||
                                submissionTypeInfo.getValue().equals(String.valueOf(InfoType.BankAccountChange.getIntValue())) ||
                                submissionTypeInfo.getValue().equals(String.valueOf(InfoType.CallRequest.getIntValue())) ||
                                submissionTypeInfo.getValue().equals(String.valueOf(InfoType.SendNote.getIntValue()))) {
                            nodeDetails.add(NodeDetail.createSubmissionTypeDetail(SubmissionType.KeyValuePair));
                            nodeDetail = NodeDetail.createInfoTypeDetail(NumberUtils.getIntFromString(submissionTypeInfo.getValue()));
                        }

                        // Stops at the first info that produced an info-type detail. An info whose
                        // value matches no branch adds nothing and the search goes on.
                        if (nodeDetail != null) {
                            nodeDetails.add(nodeDetail);
                            break;
                        }
                    }
                }
            }

            // Sent status and timestamp are added only when a type was found, so an empty list
            // stays empty.
            if (!CollectionUtils.isNullOrEmpty(nodeDetails)) {
                nodeDetails.add(NodeDetail.createSentStatusDetail(SentStatus.Sent.toString()));
                // sentDate must be ISO 8601 text for DateUtils to turn into a time.
                nodeDetails.add(NodeDetail.createTimestampDetail(DateUtils.getTimeFromISO8601(sentDate)));
                if (!StrUtils.isNullOrEmpty(this.sessionKey)) {
                    NodeDetail sessionKeyDetail = NodeDetail.createSessionKeyNodeDetail(CryptoUtil.base64Decode(sessionKey));
                    nodeDetails.add(sessionKeyDetail);
                }
            }
        }
        return nodeDetails;
    }

    /**
     * Replaces each placeholder area judged incomplete with the stored area of the same ID, if one
     * exists. Areas with no stored match stay as placeholders.
     */
    private void initMedicalAreas() {
        if (!CollectionUtils.isNullOrEmpty(medicalAreaMap)) {
            for (MedicalArea ma : medicalAreaMap.values()) {
                if (MedicalRecordUtils.isMedicalAreaIncomplete(ma)) {
                    MedicalArea medicalArea = MedicalRecordRepository.getInstance().findMedicalArea(ma.getMedicalAreaID());
                    if (medicalArea != null) {
                        medicalAreaMap.put(medicalArea.getMedicalAreaID(), medicalArea);
                    }
                }
            }
        }
    }

    /**
     * Completes placeholder records after initMedicalObjects has filled them, so completeness is
     * judged on the received values. Records not found stay as they are.
     */
    private void initMedicalRecords() {
        if (!CollectionUtils.isNullOrEmpty(medicalRecordsLite)) {
            for (MedicalRecordLite mrl : medicalRecordsLite.values()) {
                if (MedicalRecordUtils.isMedicalRecordIncomplete(mrl)) {
                    MedicalRecordLite medicalRecord;
                    if (mrl.isCustomMedicalRecord()) {
                        // Custom records are looked up with node type 40, all others with 6.
                        medicalRecord = MedicalRecordRepository.getInstance().findMedicalRecord(mrl.getMedicalRecordID(), 40,
                                ViewSelector.MEDICALRECORD);
                    } else {
                        medicalRecord = MedicalRecordRepository.getInstance().findMedicalRecord(mrl.getMedicalRecordID(), 6,
                                ViewSelector.MEDICALRECORD);
                    }

                    // Same rule as for areas: the stored record must keep the key's ID, or the
                    // iteration fails. A found record replaces the placeholder whole.
                    if (medicalRecord != null) {
                        medicalRecordsLite.put(medicalRecord.getMedicalRecordID(), medicalRecord);
                    }
                }
            }
        }
    }

    /**
     * Replaces each incomplete person placeholder with the stored person of the same ID when one
     * is found.
     */
    private void initPersons() {
        if (!CollectionUtils.isNullOrEmpty(personMap)) {
            for (Person p : personMap.values()) {
                if (MedicalRecordUtils.isPersonIncomplete(p)) {
                    Person person = MedicalRecordRepository.getInstance().findPerson(p.getPersonID());
                    if (person != null) {
                        personMap.put(person.getPersonID(), person);
                    }
                }
            }
        }
    }

    /**
     * True only when a received node matches the info's context ID, that node has a medical-record
     * view selector, and the info is in insurance-policy context. With no matching node, the
     * result is false.
     */
    private boolean isAdditionalInfoForInsurancePolicy(List<Node> receivedNodes, AdditionalInfo additionalInfo) {
        Node node = getNodeByAdditionalInfo(receivedNodes, additionalInfo);
        return (node != null && ViewSelectorUtils.isMedicalRecordViewSelector(node.getViewSelector())) &&
                additionalInfo.isInInsurancePolicyContext();
    }

    /**
     * With a matching node, both the node's view selector and the info's context must be
     * medical-record. With no match, the info still counts only when no nodes were received at
     * all. Example: nodes [A] and context ID B gives false, while nodes null and medical-record
     * context gives true.
     */
    private boolean isAdditionalInfoForMedicalRecord(List<Node> receivedNodes, AdditionalInfo additionalInfo) {
        Node node = getNodeByAdditionalInfo(receivedNodes, additionalInfo);
        boolean isAdditionalInfoForMedicalRecord;
        if (node == null) {
            isAdditionalInfoForMedicalRecord = CollectionUtils.isNullOrEmpty(receivedNodes) &&
                    additionalInfo.isInMedicalRecordContext();
        } else {
            isAdditionalInfoForMedicalRecord = ViewSelectorUtils.isMedicalRecordViewSelector(node.getViewSelector()) &&
                    additionalInfo.isInMedicalRecordContext();
        }
        return isAdditionalInfoForMedicalRecord;
    }

    /**
     * Picks one value for the info's key and hands it to MedicalRecordUtils with the area's node
     * index.
     */
    private void populateMedicalArea(MedicalArea medicalArea, AdditionalInfo additionalInfo) {
        String key = additionalInfo.getKey();
        int index = -1;
        String value = null;
        // For Name, the value is the caption in the app's language; if no caption matches, value
        // stays null and null is passed on.
        if (key.equals("Name")) {
            for (Caption caption : additionalInfo.getCaptions()) {
                if (caption.getLanguage().equals(BpbConfig.getAppLanguage())) {
                    value = caption.getCaption();
                    break;
                }
            }
        } else {
            // Every value is visited but only the last survives. Example: values [x, y] pass y; an
            // empty list passes null.
            for (AdditionalInfoValue additionalInfoValue : additionalInfo.getValues()) {
                value = additionalInfoValue.getValue();
            }
        }

        // The node index is looked up only while the area has index 0; otherwise -1 is passed.
        // This reads the nodes field; without nodes -1 is passed.
        if (medicalArea.getIndex() == 0 && nodes != null) {
            for (Node node : nodes) {
                if (node.getNodeID().equals(medicalArea.getMedicalAreaID())) {
                    index = node.getIndex();
                    break;
                }
            }
        }

        // Infos whose own view selector is not medical-record change nothing here, though the
        // placeholder was already created.
        if (ViewSelectorUtils.isMedicalRecordViewSelector(additionalInfo.getViewSelector())) {
            MedicalRecordUtils.addKeyValueToMedicalArea(medicalArea, key, value, index);
        }
    }

    /**
     * Routes one info to a record field: personID sets the owner, medicalAreaID appends every
     * value, and any other key goes through MedicalRecordUtils with its unit, format, timestamp
     * and context type.
     */
    private void populateMedicalRecordLite(MedicalRecordLite medicalRecord, AdditionalInfo additionalInfo) {
        String key = additionalInfo.getKey();
        // When extraData is present it must be a decimal long, or Long.parseLong throws
        // NumberFormatException. When it is absent, the timestamp is 0.
        long timeStamp = additionalInfo.getExtraData() != null ? Long.parseLong(additionalInfo.getExtraData()) : 0L;
        String unit = null;
        String value = null;
        AdditionalInfoFormatType formatType = null;

        // As with areas, unit, value and format come from the last value only.
        for (AdditionalInfoValue additionalInfoValue : additionalInfo.getValues()) {
            unit = additionalInfoValue.getUnit();
            value = additionalInfoValue.getValue();
            formatType = additionalInfoValue.getFormatType();
        }

        if ("personID".equals(key)) {
            medicalRecord.setPersonID(value);
        } else if ("medicalAreaID".equals(key)) {
            // Unlike the other keys, all values are kept here. Example: values [a, b] add both
            // area IDs.
            for (AdditionalInfoValue additionalInfoValue : additionalInfo.getValues()) {
                medicalRecord.getMedicalAreaIDs().add(additionalInfoValue.getValue());
            }
        } else {
            MedicalRecordUtils.addKeyValueToMedicalRecords(medicalRecord, key,
                    MedicalRecordUtils.getMedicalRecordValue(key, value, additionalInfo.getImportance()),
                    unit, formatType, timeStamp, additionalInfo.getContextType());
        }
    }

    /**
     * Same pattern as populateMedicalArea, except that the value is always the last value, even
     * for Name.
     */
    private void populatePerson(Person person, AdditionalInfo additionalInfo) {
        String key = additionalInfo.getKey();
        String value = null;
        int position = -1;

        for (AdditionalInfoValue additionalInfoValue : additionalInfo.getValues()) {
            value = additionalInfoValue.getValue();
        }

        // The node index is looked up only while the person has index 0; otherwise -1 is passed.
        // This reads the nodes field; without nodes -1 is passed.
        if (person.getIndex() == 0 && nodes != null) {
            for (Node node : nodes) {
                if (node.getNodeID().equals(person.getPersonID())) {
                    position = node.getIndex();
                    break;
                }
            }
        }

        // Only infos with a medical-record view selector update the person.
        if (ViewSelectorUtils.isMedicalRecordViewSelector(additionalInfo.getViewSelector())) {
            MedicalRecordUtils.addKeyValueToPerson(person, key, value, position);
        }
    }

    /**
     * Type-6 nodes sent with the NULL view selector are recorded as deleted. The same node still
     * goes through addMedicalRecords afterwards.
     */
    private void removeMedicalRecords(Node receivedNode) {
        if (receivedNode.getNodeType() == 6 &&
                receivedNode.getViewSelector() == ViewSelector.NULL.getValue()) {
            medicalRecordDeletedIDs.add(receivedNode.getNodeID());
        }
    }

    /**
     * Walks the received nodes. For each node that resolves to a stored submission node, it writes
     * fresh details, loads the submission, uses up its messages, applies sync changes and collects
     * the result. With no nodes, only the first message is used to mark and collect one
     * submission.
     */
    public void applyPhotoTransformation() {
        LoggingUtil.debug(TAG, ".applyPhotoTransformation() entered");
        if (!CollectionUtils.isNullOrEmpty(nodes)) {
            for (Node node : nodes) {
                Node submissionNode = null;
                // Submission nodes resolve to their own stored root, letter nodes to the stored
                // node whose parent is the letter, and type-5 items to their parent's root.
                if (node.isSubmissionNode()) {
                    submissionNode = NodeDatabase.getInstance().getRootNodeByID(node.getNodeID());
                } else if (node.isLetterNode()) {
                    submissionNode = NodeDatabase.getInstance().findNodeByParentId(node.getNodeID());
                } else if (node.getNodeType() == 5) {
                    // An item is skipped once its parent node ID is a key in submissionsMap, so a
                    // submission with several items is processed once.
                    if (!submissionsMap.containsKey(node.getParentNodeID())) {
                        submissionNode = NodeDatabase.getInstance().getRootNodeByID(node.getParentNodeID());
                    }
                }

                if (submissionNode != null) {
                    // Details are built from the received node, or for an item from its submission,
                    // and written under the stored node's database ID, replacing what was there.
                    List<NodeDetail> nodeDetails = getSubmissionNodeDetails(node.getNodeType() == 5 ? submissionNode : node);
                    // Stored details are replaced by the new list, which can be null or empty when
                    // no info matched.
                    NodeDetailDao.getInstance().replaceForNode(submissionNode.getId(), nodeDetails, true);
                    Submission submission;
                    // Letter submissions are loaded by the received node's ID; others are loaded
                    // with barcodes by the stored node's ID.
                    if (node.isLetterNode()) {
                        submission = new SubmissionRepository().getSubmissionByKey(node.getNodeID());
                    } else {
                        submission = new SubmissionRepository().getSubmissionWithBarcodes(submissionNode.getNodeID());
                    }

                    // Messages for this submission are used up here, so later nodes,
                    // initCustomBpbData and getMessages no longer see them.
                    if (!CollectionUtils.isNullOrEmpty(messages)) {
                        for (int i = 0; i < messages.size(); i++) {
                            Message m = messages.get(i);
                            if (m != null && ((m.isInSubmissionPhotoItemContext() && submissionNode.getNodeID().equals(m.getContextRootID())) ||
                                    m.belongsToSubmissionOrSubmissionItem(submissionNode.getNodeID()))) {
                                if (m.getIsArchived()) {
                                    SubmissionArchiveBridge.getInstance().setSubmissionType(Collections.singletonList(submission),
                                            SubmissionType.ArchivedInvoice);
                                }
                                // Setting null instead of removing keeps the indices of the loop
                                // valid; the nulls are removed in one pass after the loop.
                                messages.set(i, null);
                            }
                        }

                        messages.removeAll(Collections.singleton(null));
                    }

                    // Pending sync changes are applied after the message archive flags, so a
                    // pending local change is applied last.
                    Submission newSubmission = applyNewlyUpdateToSubmissionIfNeeded(submission);
                    if (newSubmission != null) {
                        submissionsMap.put(newSubmission.getSubmissionID(), newSubmission);
                    }
                }
            }
        } else if (!CollectionUtils.isNullOrEmpty(messages)) {
            // Only the first message is examined, and only when it is in submission or
            // submission-item context.
            Message m = messages.get(0);
            if (m != null && (m.isInSubmissionContext() || m.isInSubmissionItemContext())) {
                String submissionID;
                // A submission-context message names the submission directly; an item message
                // names it through its root ID.
                if (m.isInSubmissionContext()) {
                    submissionID = m.getContextID();
                } else {
                    submissionID = m.getContextRootID();
                }

                Submission submission = new SubmissionRepository().getUploadSubmission(submissionID);
                if (submission != null) {
                    // Marks an unsent upload as sent before the submission is loaded again with
                    // barcodes.
                    if (!submission.isSent()) {
                        SubmissionUploadHandler.newInstance(submission, false).markSubmissionAsSent();
                    }

                    // The reload returns a separate object that carries the barcodes; this one
                    // gets the archive type and goes into the map. This path does not apply
                    // pending sync changes.
                    Submission submissionWithBarcodes = new SubmissionRepository().getSubmissionWithBarcodes(submissionID);
                    if (submissionWithBarcodes != null) {
                        if (m.getIsArchived()) {
                            SubmissionArchiveBridge.getInstance().setSubmissionType(Collections.singletonList(submissionWithBarcodes),
                                    SubmissionType.ArchivedInvoice);
                        }
                        submissionsMap.put(submissionWithBarcodes.getSubmissionID(), submissionWithBarcodes);
                    }
                }
            }
        }
    }

    public List<AdditionalInfo> getAdditionalInfos() {
        return additionalInfos;
    }

    public String getClientID() {
        return clientID;
    }

    public String getCorrelationID() {
        return correlationID;
    }

    public BPBData getCustomBpbData() {
        return customBpbData;
    }

    public String getEncryptionPublicKeyHash() {
        return encryptionPublicKeyHash;
    }

    /**
     * Returns the live map, so changes by the caller affect this object.
     */
    public Map<String, MedicalArea> getMedicalAreaMap() {
        return medicalAreaMap;
    }

    public Map<String, MedicalRecordLite> getMedicalRecordsLite() {
        return medicalRecordsLite;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public List<Node> getNodes() {
        return nodes;
    }

    public Map<String, Person> getPersonMap() {
        return personMap;
    }

    public String getProviderID() {
        return providerID;
    }


    public Address getSender() {
        return sender;
    }

    public String getSentDate() {
        return sentDate;
    }


    public String getSessionKey() {
        return sessionKey;
    }

    public Map<String, Submission> getSubmissionsMap() {
        return submissionsMap;
    }

    public String getTopic() {
        return topic;
    }

    public List<String> getUpdatedMedicalRecordsDetailIDs() {
        return updatedMedicalRecordsDetailIDs;
    }

    /**
     * For each node, in order, records deletion first and then makes sure a lookup entry exists
     * for its ID. Requires nodes to have been set.
     */
    public void handleMedicalRecordsVisibilityByNode() {
        if (!CollectionUtils.isNullOrEmpty(nodes)) {
            for (Node node : nodes) {
                removeMedicalRecords(node);
                addMedicalRecords(node);
            }
        }
    }

    /**
     * Reads messages as they are now; messages already used by applyPhotoTransformation are no
     * longer in the list.
     */
    public void initCustomBpbData() {
        customBpbData = BPBData.from(ViewSelector.EHEALTH.getValue(), nodes, additionalInfos, messages);
    }

    /**
     * Each info goes to the first category it fits: medical record, person, medical area,
     * insurance policy, then record detail. Order matters because an info can satisfy several
     * tests. Completion from the repository runs afterwards, over all placeholders.
     */
    public void initMedicalObjects() {
        if (!CollectionUtils.isNullOrEmpty(additionalInfos)) {
            for (AdditionalInfo additionalInfo : additionalInfos) {
                if (isAdditionalInfoForMedicalRecord(nodes, additionalInfo)) {
                    MedicalRecordLite medicalRecord = getMedicalRecordLite(additionalInfo);
                    populateMedicalRecordLite(medicalRecord, additionalInfo);
                } else if (additionalInfo.isAdditionalInfoForPerson()) {
                    Person person = getPerson(additionalInfo);
                    populatePerson(person, additionalInfo);
                } else if (additionalInfo.isAdditionalInfoForMedicalArea()) {
                    MedicalArea medicalArea = getMedicalArea(additionalInfo);
                    populateMedicalArea(medicalArea, additionalInfo);
                } else if (isAdditionalInfoForInsurancePolicy(nodes, additionalInfo)) {
                    // Insurance-policy infos only raise the flag; their values are not read here.
                    updateInsurancePolicies = true;
                } else if (additionalInfo.isInMedicalRecordDetailContext()) {
                    String medicalRecordId = additionalInfo.getMedicalRecordID();
                    // Keeps the detail ID list free of duplicates.
                    if (!updatedMedicalRecordsDetailIDs.contains(medicalRecordId)) {
                        updatedMedicalRecordsDetailIDs.add(medicalRecordId);
                    }
                }
            }
        }

        // Must follow the loop so placeholders are complete with received values before they are
        // judged incomplete.
        initMedicalRecords();
        initPersons();
        initMedicalAreas();
    }

    public boolean insurancePoliciesNeedsUpdate() {
        return updateInsurancePolicies;
    }

    public boolean isCompletelyProcessed() {
        return isCompletelyProcessed;
    }

    /**
     * Returns the live list of deleted record IDs collected by removeMedicalRecords.
     */
    public List<String> medicalRecordIDs() {
        return medicalRecordDeletedIDs;
    }

    public void setAdditionalInfos(List<AdditionalInfo> additionalInfos) {
        this.additionalInfos = additionalInfos;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setCompletelyProcessed(boolean completelyProcessed) {
        isCompletelyProcessed = completelyProcessed;
    }

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }


    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    /**
     * The populate and transform methods read this field directly, so it must be set before they
     * run.
     */
    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }


    public void setSender(Address sender) {
        this.sender = sender;
    }

    /**
     * Expected in ISO 8601 form; it becomes the timestamp node detail.
     */
    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }


    /**
     * Base64 text that getSubmissionNodeDetails decodes when it is non-empty.
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
