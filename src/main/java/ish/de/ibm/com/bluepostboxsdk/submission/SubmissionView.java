/*
 * Rebuilds a Submission from stored nodes, with one entry point for every way of loading it.
 * Static factories create instances: fromNode, loadById and loadBySubmissionId copy only the root
 * node, while loadLegacy, loadRestructured and loadForDisplay also build folders. The legacy
 * layout gives one folder with id -1 holding node-type 1 documents and their type 4 photos. The
 * restructured layout builds type 5 folders, type 6 documents and type 7 photos, plus an optional
 * orphan folder. Only loadRestructured sets the restructured flag, and most instance steps branch
 * on it. Instance steps mutate the shared folders, counts and statuses and return this, so
 * SubmissionRepository can chain them in the order each use needs.
 */
package ish.de.ibm.com.bluepostboxsdk.submission;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoWriter;
import ish.de.ibm.com.bluepostboxsdk.d.message.MessageRepository;
import ish.de.ibm.com.bluepostboxsdk.d.message.PhotoMessageDao;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionDatabase;
import ish.de.ibm.com.bluepostboxsdk.nodedetail.NodeDetailDao;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.photo.CustomAdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Folder;
import ish.de.ibm.com.bluepostboxsdk.model.photo.NodeDetail;
import ish.de.ibm.com.bluepostboxsdk.model.photo.StatusMessage;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionSupportModel;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SupportingDocument;
import ish.de.ibm.com.bluepostboxsdk.mqtt2.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.status.NetworkConnectionStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Goal of this class:
 * This class contains all procedures those need to be done to restore Submission object
 * from the stored nodes and set up its required fields.
 * Aim to make the procedure of rebuilding SubmissionView model clear and have single point of entry for this purpose.
 *
 */
public class SubmissionView extends Submission {

    /**
     * Private, so instances come only from the static factories of this class.
     */
    private SubmissionView() {}

    /**
     * Load Submission by row id.
     * @param id
     */
    static SubmissionView loadById(int id) {
        // A missing row gives a null node, which fromNode turns into a null result.
        Node root = NodeDatabase.getInstance().getNodeByRowId(id);
        return SubmissionView.fromNode(root);
    }

    /**
     * Copy fields from node instance to SubmissionView
     * @param root
     * @return new instance or null when no node is given
     */
    static SubmissionView fromNode(Node root) {
        // Only the root node's own fields are copied; details, folders and counts are left for
        // later steps.
        if (root == null) return null;
        SubmissionView submission = new SubmissionView();
        SubmissionSupportModel.fillSubmissionFromNode(submission, root);
        return submission;
    }

    /**
     * Build SubmissionView from node with given id
     * @param id submission id
     */
    static SubmissionView loadBySubmissionId(String id) {
        NodeDatabase dbInstance = NodeDatabase.getInstance();
        Node node = dbInstance.getRootNodeByID(id);
        return SubmissionView.fromNode(node);
    }

    /**
     * Construct a special Orphan Folder from submission items without parent Folder.
     * @param refId
     * @param docs
     * @param pics
     * @return appeared orphan folder object or null
     */
    private static Folder buildOrphanFolder(String refId, List<String> docs, List<String> pics) {
        // docs and pics are the reference ids that loadRestructured collected from restructured
        // documents and photos.
        NodeDatabase db = NodeDatabase.getInstance();
        List<Node> docNodes = db.findNodes(refId, docs, pics);
        if (CollectionUtils.isNullOrEmpty(docNodes)) return null;

        Map<String, SupportingDocument> orphans = new LinkedHashMap<>();
        // Type 1 nodes become documents keyed by node id, in the order returned; a type 4 node is
        // attached only if its parent document appeared earlier in the list, otherwise it is
        // skipped.
        for(Node doc : docNodes) {
            if (doc == null) continue;
            if (doc.getNodeType() == 1)
                orphans.put(doc.getNodeID(), SubmissionSupportModel.getSupportingDocumentFromNode(doc));
            else if (doc.getNodeType() == 4 && orphans.containsKey(doc.getParentNodeID())) {
                orphans.get(doc.getParentNodeID()).getPhotos().add(SubmissionSupportModel.getPhotoFromNode(doc));
            }
        }

        // documents without photos are dropped when their info type is 1 or 301
        Iterator<Map.Entry<String, SupportingDocument>> iterator = orphans.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, SupportingDocument> entry = iterator.next();
            if (CollectionUtils.isNullOrEmpty(entry.getValue().getPhotos())) {
                AdditionalInfoWriter infoWriter = AdditionalInfoWriter.newInstance();
                // The info-type lookup uses key 3 and the document's item id; documents with no
                // such info, or with any other type, are kept.
                AdditionalInfo docInfo = infoWriter.findInfoTypeInfo(refId, 3,
                                                                entry.getValue().getItemID());
                if (docInfo != null && !CollectionUtils.isNullOrEmpty(docInfo.getValues())) {
                    int infoType = NumberUtils.getIntFromString(docInfo.getValues().get(0).getValue());
                    if (infoType == 1 || infoType == 301) {
                        // Removing through the iterator avoids the ConcurrentModificationException
                        // that removing from the map inside a for-each loop would raise.
                        iterator.remove();
                    }
                }
            }
        }

        // The fixed id -2 and item id mark the orphan folder, separate from the legacy folder id
        // -1; null is returned when no document survives the filter.
        if (orphans.size() > 0) {
            Folder folder = new Folder();
            folder.setOrphan(true);
            folder.setId(-2);
            folder.setItemID("ORPHAN_FOLDER_ITEM_ID");
            folder.setSupportingDocuments(new ArrayList<>(orphans.values()));
            return folder;
        }

        return null;
    }


    /**
     * Used only for the single legacy folder; only the first info value decides the case, and
     * documents without info-type values are skipped.
     */
    private void processFolderDocuments(Folder folder, boolean skipAttachments, boolean forced) {
        List<SupportingDocument> docs = folder.getSupportingDocuments();
        if (docs == null || docs.size() <= 0) return;
        for (SupportingDocument doc : docs) {
            AdditionalInfo docInfo = AdditionalInfoWriter.newInstance()
                    .findInfoTypeInfo(this.getSubmissionID(), 3, doc.getItemID());
            if (docInfo == null || CollectionUtils.isNullOrEmpty(docInfo.getValues())) continue;
            int infoType = NumberUtils.getIntFromString(docInfo.getValues().get(0).getValue());

            switch (infoType) {
                case 1:
                    SubmissionDatabase.getInstance()
                            .attachMessagesToPhotos(this.getSubmissionID(), doc, skipAttachments, forced);
                    break;
                case 0:
                case 300:
                    // Types 0 and 300 take their barcode from the document's own item id, while 1
                    // and 301 get photo messages; every other type becomes custom info.
                    doc.setBarcode(SubmissionDatabase.getInstance()
                            .getBarcode(this.getSubmissionID(), doc.getItemID()));
                    break;
                case 301:
                    SubmissionDatabase.getInstance()
                            .attachMessagesToPhotos(this.getSubmissionID(), doc, skipAttachments, forced);
                    break;
                default:
                    applyCustomAdditionalInfo(doc, infoType);
            }
        }
    }

    /** process custom general information
     * @param doc
     * @param infoType
     */
    private void applyCustomAdditionalInfo(SupportingDocument doc, int infoType) {
        // Info entries matching the InfoType condition for this document and the photo selector
        // become an ordered key-to-first-value map, with null for entries without values.
        List<AdditionalInfo> info = AdditionalInfoDao
                .getInstance()
                .findByConditionAndSelector(this.getSubmissionID(), doc.getItemID(), "InfoType", ViewSelector.PHOTO);

        CustomAdditionalInfo customAdditionalInfo;
        Map<String, String> infoData = new LinkedHashMap<>();
        boolean encrypted = false;
        for (AdditionalInfo additionalInfo : info) {
            // A duplicate key keeps its first position, but the later value overwrites the earlier
            // one.
            infoData.put(additionalInfo.getKey(), additionalInfo.getValues().isEmpty() ? null : additionalInfo.getValues().get(0).getValue());
            // The encrypted flag ends up as that of the last entry; with no entries the map is
            // empty and the flag false.
            encrypted = additionalInfo.isEncrypted();
        }

        customAdditionalInfo = new CustomAdditionalInfo(infoType, infoData, encrypted);
        customAdditionalInfo.setId(doc.getId());
        doc.setCustomAdditionalInfo(customAdditionalInfo);
    }

    private boolean isSameMessageType(StatusMessage msgStatus1, StatusMessage msgStatus2) {
        // False when either status has no message; otherwise the two must match in both subject
        // and icon type.
        return msgStatus1.getMessage() != null && msgStatus2.getMessage() != null &&
                                msgStatus1.getMessage().getSubject().equals(msgStatus2.getMessage().getSubject())
                                && msgStatus1.getMessage().getIconType().equals(msgStatus2.getMessage().getIconType());
    }


    /**
     * Applies different queries to retrieve submission items depending on whether the submission is restructured.
     * @param submissionID
     * @return loaded {@link Submission} instance, as well as submission child items
     */
    static SubmissionView loadForDisplay(String submissionID) {
        SubmissionView submission;
        // A non-empty result from getChildNodes selects the restructured layout.
        if (!CollectionUtils.isNullOrEmpty(SubmissionDatabase.getInstance().getChildNodes(submissionID))) {
            submission = loadRestructured(submissionID).removeInvalidFolders();
        } else {
            // The non-restructured branch builds no folders, only the root fields and an item
            // count from the database.
            submission = SubmissionView.loadBySubmissionId(submissionID);
            if (submission != null)
                submission.setItemsCount(NodeDatabase.getInstance().countItemsByParentNodeID(submissionID));
        }
        return submission;
    }

    private void processRestructuredFolders(boolean skipAttachments, boolean forced) {
        // Legacy views are left untouched; folders without documents are skipped entirely,
        // including their counts and unread flag.
        if (!isRestructured()) return;

        for (Folder folder : this.getFolders()) {
            if (CollectionUtils.isNullOrEmpty(folder.getSupportingDocuments())) continue;
            applyFolderName(folder);
            updateFolderMessageCount(folder);
            for(SupportingDocument doc : folder.getSupportingDocuments()) {
                refreshDocumentState(doc);
                if (doc.getReferenceNodeType() == 1
                    && !StrUtils.isNullOrEmpty(doc.getReferenceNodeID())) {
                    // Documents with reference type 1 take the barcode of their reference node,
                    // which is set before the check below, so such a document never gets custom
                    // info.
                    doc.setBarcode(SubmissionDatabase.getInstance()
                            .getBarcode(this.getSubmissionID(), doc.getReferenceNodeID()));
                }

                if (!CollectionUtils.isNullOrEmpty(doc.getPhotos())) {
                    SubmissionDatabase.getInstance().attachMessagesToPhotos(this.getSubmissionID(), doc, skipAttachments, forced);
                }
                // Only documents with neither photos nor a barcode fall back to custom info, using
                // the first value of their info-type entry.
                if (CollectionUtils.isNullOrEmpty(doc.getPhotos()) && doc.getBarcode() == null) {
                    AdditionalInfoWriter addInfoRemote = AdditionalInfoWriter.newInstance();
                    AdditionalInfo docInfo = addInfoRemote.findInfoTypeInfo(this.getSubmissionID(), 3,
                                                                                doc.getItemID());
                    if (docInfo != null) {
                        applyCustomAdditionalInfo(doc, NumberUtils.getIntFromString(docInfo.getValues().get(0).getValue()));
                    }
                }
            }
            loadProblemsCount(folder);
            loadUnreadFlag(folder);
        }
    }

    /**
     * Load {@link SubmissionView} instance from given {@link NodeDatabase} according to the previous
     * version of its structure
     * @param submissionID
     * @return loaded instance or null when no nodes were found
     */
    static SubmissionView loadLegacy(String submissionID) {
        // Nodes are read as one tree: type 3 fills the submission, type 1 adds documents and type
        // 4 adds photos, while other types are ignored.
        List<Node> nodes = NodeDatabase.getInstance().getSubmissionTree(submissionID);
        SubmissionView view = null;

        if (!CollectionUtils.isNullOrEmpty(nodes)) {
            view = new SubmissionView();
            Map<String, SupportingDocument> remains = new LinkedHashMap<>();
            for (Node node : nodes) {
                if (node == null) continue;
                switch (node.getNodeType()) {
                    case 3:
                        SubmissionSupportModel.fillSubmissionFromNode(view, node);
                        break;
                    case 1:
                        SupportingDocument doc = SubmissionSupportModel.getSupportingDocumentFromNode(node);
                        remains.put(node.getNodeID(), doc);
                        break;
                    case 4:
                        // A photo is added to its parent document, so the parent's type 1 node
                        // must come earlier in the list.
                        remains.get(node.getParentNodeID()).getPhotos().add(SubmissionSupportModel.getPhotoFromNode(node));
                        break;
                }
            }
            // With no documents the folders stay unset; otherwise one immutable folder with id -1
            // holds them all, and the item count comes from the database rather than the document
            // count.
            if (remains.size() > 0) {
                Folder folder = new Folder();
                folder.setId(-1);
                folder.setSupportingDocuments(new ArrayList<>(remains.values()));
                view.setFolders(Collections.singletonList(folder));
                view.setItemsCount(NodeDatabase.getInstance().countItemsByParentNodeID(submissionID));
            }
        }

        return view;
    }

    /**
     * Load {@link SubmissionView} instance from given {@link NodeDatabase} according to the current
     * version of its structure
     * @param submissionID
     * @return loaded instance or null when no nodes were found
     */
    static SubmissionView loadRestructured(String submissionID) {
        // Folders, documents and photos are linked through maps keyed by node id, so each parent
        // node must come before its children in the list.
        List<Node> nodes = NodeDatabase.getInstance().getNodesByRootNodeID(submissionID);
        SubmissionView view = null;

        if (!CollectionUtils.isNullOrEmpty(nodes)) {
            view = new SubmissionView();
            view.setRestructured(true);
            List<String> docs = new ArrayList<>(), pics = new ArrayList<>();
            Map<String, Folder> tempFolders = new LinkedHashMap<>();
            Map<String, SupportingDocument> tempDocs = new LinkedHashMap<>();
            for (Node node : nodes) {
                if (node == null) continue;
                switch (node.getNodeType()) {
                    case 3:
                        SubmissionSupportModel.fillSubmissionFromNode(view, node);
                        break;
                    case 5:
                        Folder folder = SubmissionSupportModel.getFolderFromNode(node);
                        tempFolders.put(node.getNodeID(), folder);
                        break;
                    case 6:
                        SupportingDocument doc = SubmissionSupportModel.getSupportingDocumentFromNode(node);
                        tempFolders.get(node.getParentNodeID()).getSupportingDocuments().add(doc);
                        tempDocs.put(node.getNodeID(), doc);
                        // Reference ids of type 1 documents and of type 4 photos are gathered to
                        // build the orphan folder below.
                        if (!StrUtils.isNullOrEmpty(doc.getReferenceNodeID())
                            && doc.getReferenceNodeType() == 1)
                            docs.add(doc.getReferenceNodeID());
                        break;
                    case 7:
                        SupportingDocument referrer = tempDocs.get(node.getParentNodeID());
                        referrer.getPhotos().add(SubmissionSupportModel.getPhotoFromNode(node));
                        if (!StrUtils.isNullOrEmpty(node.getReferenceNodeID())
                            && node.getReferenceNodeType() == 4)
                            pics.add(node.getReferenceNodeID());
                        break;
                }
            }

            for (SupportingDocument doc : tempDocs.values())
                doc.setOriginalItemIDs(PhotoMessageDao.newInstance().getNodeIds(doc));
            // A mutable list is needed here because the orphan folder is appended next and
            // removeInvalidFolders can remove entries later.
            view.setFolders(new ArrayList<>(tempFolders.values()));

            Folder orphan = buildOrphanFolder(submissionID, docs, pics);
            if (orphan != null)
                view.getFolders().add(orphan);

            // The item count includes the orphan folder and the folder count excludes it: three
            // folders plus an orphan give an item count of 4 and a folder count of 3.
            view.setItemsCount(view.getFolders().size());
            view.setFolderCount(view.getItemsCount()  - (orphan == null ? 0 : 1));
        }

        return view;
    }

    /**
     * Aggregate the submission status from the statuses of its non-orphan folders.
     */
    private StatusMessage aggregateStatus() {
        // Orphan folders are ignored; the first status seen is the reference, and any later folder
        // that differs in subject or icon, or whose reference has no message, returns Mix at once.
        StatusMessage aggregated = null;
        boolean lookUp = true;
        for (Folder folder : getFolders()) {
            if (folder.isOrphan()) continue;
            StatusMessage next = folder.getStatusMessage();

            if (aggregated == null)
                aggregated = next;
            else {
                if (!isSameMessageType(aggregated, next)) {
                    return new StatusMessage(null, StatusMessage.StatusMessageType.Mix);
                }
            }

            // lookUp stays true only if every non-orphan folder has a message marked as in
            // submission context.
            if (next == null || next.getMessage() == null || !next.getMessage().isInSubmissionContext())
                lookUp = false;
        }

        // No status gives null; all in context gives Original with the reference message;
        // otherwise the result is Mix if the reference was a mix, else Aggregated. Two folders
        // both in context give Original, but if one is out of context they give Aggregated.
        if (aggregated == null) {
            return null;
        } else {
            if (lookUp)
                return new StatusMessage(aggregated.getMessage(), StatusMessage.StatusMessageType.Original);
            else {
                if (aggregated.isMix())
                    return (new StatusMessage(null, StatusMessage.StatusMessageType.Mix));
                else
                    return (new StatusMessage(aggregated.getMessage(), StatusMessage.StatusMessageType.Aggregated));
            }
        }
    }

    /**
     * Load additional details for {@link SubmissionView}
     * @return this instance
     */
    SubmissionView fillDetails() {
        // Details are looked up by row id; without details the view is left unchanged.
        List<NodeDetail> details = NodeDetailDao.getInstance().getAllForNode(this.getId());
        if (details != null && details.size() > 0) {
            SubmissionSupportModel.fillSubmissionWithDetailsFromNodeDetails(this, details);
        }
        return this;
    }

    /**
     * Update Folder messages count
     * @param folder
     * @return this instance
     */
    SubmissionView updateFolderMessageCount(Folder folder) {
        // The count uses the folder's own item id and submission id, not this view's.
        folder.setMessagesCount(PhotoMessageDao.newInstance()
                .countPhotoDocuments(folder.getItemID(), folder.getSubmissionID()));
        return this;
    }

    SubmissionView refreshDocumentState(SupportingDocument doc) {
        // The document's name is loaded into the document object in place.
        SubmissionDatabase.getInstance().loadDocumentName(doc);
        return this;
    }

    /**
     * Apply all manipulations to build the Submission object by iterating over its child elements.
     * @param skipAttachments
     * @param forced
     * @return this instance
     */
    SubmissionView processAll(boolean skipAttachments, boolean forced) {
        // Without folders nothing is done; legacy views process only their first folder, which is
        // the only one loadLegacy creates.
        if (this.getFolders() == null || this.getFolders().isEmpty()) return this;

        if (!isRestructured()) {
            this.processFolderDocuments(this.getFolders().get(0), skipAttachments, forced);
        } else {
            processRestructuredFolders(skipAttachments, forced);
            // Statuses are loaded after processing; folders that already have a status keep it.
            loadFolderStatuses();
        }

        return this;
    }

    /**
     * Set the submission status, unread flag and messages count
     */
    SubmissionView loadStatus() {
        StatusMessage message;
        // Legacy and key-value submissions read one stored status; other restructured views
        // combine their folder statuses through aggregateStatus.
        if (!isRestructured() || (isRestructured() && isKeyValuePair())) {
            message = PhotoMessageDao.newInstance().getSubmissionStatus(this.getSubmissionID());
        } else {
            loadFolderStatuses();
            message = aggregateStatus();
        }

        this.setStatusMessage(message);
        this.setHasUnreadMessages(MessageRepository.getInstance().hasMessage(getSubmissionID()));
        this.setMessagesCount(PhotoMessageDao.newInstance().countMessagesBySubmission(this.getSubmissionID()));

        return this;
    }

    /**
     * Apply folder name
     * @param folder
     */
    SubmissionView applyFolderName(Folder folder) {
        AdditionalInfoWriter addInfoWriter = AdditionalInfoWriter.newInstance();
        // The name is looked up with key 3 and node type 5; without matching info the folder keeps
        // its current name.
        AdditionalInfo addInfo = addInfoWriter.findNodeNameInfo(folder.getSubmissionID(), 3,
                folder.getItemID(), 5);
        if (addInfo != null) folder.setName(addInfo.getValues().get(0).getValue());
        return this;
    }

    /**
     * Set status messages of all supporting documents.
     */
    SubmissionView loadDocumentStatuses() {
        if (!CollectionUtils.isNullOrEmpty(this.getFolders())) {
            for (Folder folder : this.getFolders()) {
                if (!CollectionUtils.isNullOrEmpty(folder.getSupportingDocuments())) {
                    for (SupportingDocument doc : folder.getSupportingDocuments()) {
                        // Every call replaces each document's status with a new lookup.
                        doc.setStatusMessage(PhotoMessageDao.newInstance().findDocumentMessage(doc));
                    }
                }
            }
        }
        return this;
    }

    /**
     * Load number of failures of the folder.
     * @param folder
     * @return this instance
     */
    SubmissionView loadProblemsCount(Folder folder) {
        folder.setProblemsCount(PhotoMessageDao.newInstance().countFolderProblems(folder));
        return this;
    }

    /**
     * Load status for folders that have none yet.
     */
    SubmissionView loadFolderStatuses() {
        if (!CollectionUtils.isNullOrEmpty(this.getFolders())) {
            for (Folder folder : this.getFolders()) {
                // Only folders without a status are queried, so repeated calls cost no extra
                // lookups.
                if (folder.getStatusMessage() == null)
                    folder.setStatusMessage(PhotoMessageDao.newInstance()
                            .getFolderStatus(this.getSubmissionID(), folder));
            }
        }

        return this;
    }

    /**
     * Load unread message flag of the folder.
     * @param folder
     * @return this instance
     */
    SubmissionView loadUnreadFlag(Folder folder) {
        // The orphan folder has only the fixed item id set in buildOrphanFolder, so its messages
        // are looked up through its documents instead.
        folder.setHasUnreadMessages(!CollectionUtils.isNullOrEmpty(!folder.isOrphan()
                ? PhotoMessageDao.newInstance().getMessagesBySubmission(this.getSubmissionID(), folder.getItemID())
                : PhotoMessageDao.newInstance().getMessagesForDocuments(this.getSubmissionID(), folder.getSupportingDocuments())));

        return this;
    }

    /**
     * Load metainfos for all supporting documents
     */
    SubmissionView loadMetainfos() {
        if (!CollectionUtils.isNullOrEmpty(this.getFolders())) {
            for (Folder folder : this.getFolders()) {
                if (!CollectionUtils.isNullOrEmpty(folder.getSupportingDocuments())) {
                    for (SupportingDocument doc : folder.getSupportingDocuments()) {
                        // Each call replaces the documents' metainfo lists.
                        doc.setMetainfosList(SubmissionDatabase.getInstance().getMetainfos(doc));
                    }
                }
            }
        }

        return this;
    }

    SubmissionView checkUploadErrors() {
        // Checks run only while the submission is sending; the uploaded segment count is refreshed
        // first.
        if (this.isSending()) {
            updateUploadedSegments();
            try {
                NetworkConnectionStatus.getInstance().checkInternetAndMqttConnectionStatus();
                // With secured OAuth, an existing but invalid MQTT connection state sets the
                // publish-not-allowed error; a null state sets none.
                if (BpbConfig.useSecuredOauth() && MqttClientManager.getInstance().getConnectionState() != null && !MqttClientManager.getInstance().getConnectionState().isValid()) {
                    this.getUploadState().setError(BluePostBoxError.publishNotAllowedError());
                }
            } catch (BluePostBoxError e) {
                // A failed connection check stores its error in the upload state instead of
                // propagating it.
                this.getUploadState().setError(e);
            }
        }
        return this;
    }

    /** Update submission segments count **/
    SubmissionView updateUploadedSegments() {
        List<Integer> counted = SegmentDao.getInstance().getUnsentIdsByGroupId(this.getSubmissionID());
        // counted holds the IDs of the segments not yet sent. With 10 segments and 4 not yet sent
        // the count is 10 - 4 = 6; with none left it is the total.
        this.setUploadedSegmentsCount(getSegmentsCount() - counted.size());
        return this;
    }

    /**
     * Load number of problems of the submission items.
     * @return this instance
     */
    SubmissionView loadItemsProblemsCount() {
        // Legacy views count problem messages by submission id; restructured views pass the whole
        // view, including its folders, to the count.
        int count = !this.isRestructured() ?
                PhotoMessageDao.newInstance().countProblemMessages(this.getSubmissionID())
                : PhotoMessageDao.newInstance().countSubmissionProblems(this);
        setItemsProblemsCount(count);
        return this;
    }

    /**
     * Remove invalid folders.
     * @return this instance
     */
    SubmissionView removeInvalidFolders() {
        if (!isRestructured()) return this;
        // Invalid folders are collected first and removed afterwards, avoiding changes to the list
        // while iterating over it.
        List<Folder> forRemoving = new ArrayList<>();
        for (Folder folder : this.getFolders()) {
            if (!folder.isValid()) {
                forRemoving.add(folder);
                // Only the folder count drops for each removed folder; the item count set by
                // loadRestructured stays unchanged.
                setFolderCount(getFolderCount() - 1);
            }
        }
        this.getFolders().removeAll(forRemoving);
        return this;
    }

    /**
     * Link the first supporting document without reference to the first submission node
     * @return this instance
     */
    SubmissionView linkReferenceNode() {
        // Only the first document of the first folder is considered, and only in restructured
        // views with child nodes.
        if (this.isRestructured()
                && SubmissionDatabase.getInstance().hasChildNodes(this.getSubmissionID())
                && !CollectionUtils.isNullOrEmpty(this.getFolders())
                && !CollectionUtils.isNullOrEmpty(this.getFolders().get(0).getSupportingDocuments())) {
            SupportingDocument doc = this.getFolders().get(0).getSupportingDocuments().get(0);
            if (doc != null && StrUtils.isNullOrEmpty(doc.getReferenceNodeID())) {
                // A document without a reference is linked to the first child node as reference
                // type 1, and that id is added to its original item ids.
                List<Node> originUploadsGroup = SubmissionDatabase.getInstance().getChildNodes(this.getSubmissionID());
                if (!CollectionUtils.isNullOrEmpty(originUploadsGroup)) {
                    doc.setReferenceNodeID(originUploadsGroup.get(0).getNodeID());
                    doc.setReferenceNodeType(1);
                    doc.getOriginalItemIDs().add(doc.getReferenceNodeID());
                }
            }
        }
        return this;
    }
}
