/*
 * Loads submissions from the node store for different screens and tasks, and each public getter
 * runs its own chain of SubmissionView steps. loadSubmissionModel is the common base. It picks the
 * restructured or legacy loader and then fills details, status, the problems count and the
 * reference link. loadAndPrepare and several getters then add processAll, document statuses,
 * metainfos or upload-error checks to that base. buildSubmission takes a separate path that
 * assembles a plain Submission from one root node, its last message, its additional info, a
 * timestamp and message counts. Getters return null when no submission is found.
 */
package ish.de.ibm.com.bluepostboxsdk.submission;

import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.d.message.MessageRepository;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionDatabase;
import ish.de.ibm.com.bluepostboxsdk.nodedetail.NodeDetailDao;
import ish.de.ibm.com.bluepostboxsdk.d.receiveddata.ReceivedDataStore;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.document.ReceivedData;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Folder;
import ish.de.ibm.com.bluepostboxsdk.model.photo.NodeDetail;
import ish.de.ibm.com.bluepostboxsdk.model.photo.StatusMessage;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionSupportModel;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SupportingDocument;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubmissionRepository {

    /**
     * Apply general operation on all scenario types to drill down the submission and build a customized submission object
     * in correspond to scenario type.
     * @param submissionID
     * @param forced also load metainfos of the documents
     * @param adjustDocToView
     * @return loaded submission or null
     */
    private SubmissionView loadAndPrepare(String submissionID, boolean forced, boolean adjustDocToView) {
        // The base chain already ran inside loadSubmissionModel; processAll always gets
        // skipAttachments false here and adjustDocToView as its forced flag, and document statuses
        // are read afterwards.
        SubmissionView submission = loadSubmissionModel(submissionID);
        if (submission != null) {
            submission.processAll(false, adjustDocToView)
                    .loadDocumentStatuses();
            // Metainfos are read for each document of each folder, so they are loaded only on
            // request.
            if (forced)
                submission.loadMetainfos();
        }
        return submission;
    }

    /**
     * {@link Submission} builder
     * @param root
     * @return built submission
     */
    private Submission buildSubmission(Node root) {
        // root is dereferenced straight away, so callers must pass a non-null node; both lookups
        // are keyed by the root's node id.
        Message lastMessage = MessageRepository.getInstance().findByMessageKey(root.getNodeID());
        List<AdditionalInfo> info = AdditionalInfoDao.getInstance().findByKeyFilter(root.getNodeID());
        for (AdditionalInfo aInfo : info) {
            // The values list is rebuilt from the map in the map's iteration order, replacing
            // whatever list the info held.
            aInfo.setValues(new ArrayList<>(aInfo.getValuesMap().values()));
        }
        Submission submission = buildSubmissionWithInfo(root, lastMessage, info);
        // The sent date of the received data wins; only without it is the stored timestamp detail
        // parsed as a long, and with neither the timestamp is left unset.
        ReceivedData routaData = ReceivedDataStore.getInstance().findById(root.getReceivedDataID());
        if (routaData != null) {
            submission.setTimestamp(DateUtils.getTimeFromISO8601(routaData.getSentDate()));
        } else {
            NodeDetail timestamp = NodeDetailDao.getInstance().getTimestamp(root.getId());
            if (timestamp != null)
                submission.setTimestamp(NumberUtils.getLongFromString(timestamp.getValue()));
        }
        // Counts are keyed by the built submission's id, not by the root's node id used for the
        // lookups above.
        submission.setMessagesCount(MessageRepository.getInstance().countPhotoMessages(submission.getSubmissionID()));
        submission.setHasUnreadMessages(MessageRepository.getInstance().hasUnreadPhotoMessages(submission.getSubmissionID()));
        return submission;
    }

    /**
     * Build letter Submission object with the given {@link Message} as its original status
     * @param root
     * @param lastMessage
     * @return built submission
     */
    public static Submission buildLetterSubmission(Node root, Message lastMessage) {
        // The given message, which becomes the submission's status, is wrapped as an Original
        // status without any aggregation.
        Submission submission = SubmissionSupportModel.getLetterSubmissionFromNode(root);
        submission.setStatusMessage(new StatusMessage(lastMessage, StatusMessage.StatusMessageType.Original));
        return submission;
    }

    /**
     * {@link Submission} builder
     * @param root
     * @param lastMessage
     * @param info
     * @return built submission
     */
    public static Submission buildSubmissionWithInfo(Node root, Message lastMessage, List<AdditionalInfo> info) {
        // All info ends up in one document inside one folder; both are immutable singleton lists,
        // so adding or removing folders or documents later throws UnsupportedOperationException.
        Submission submission = buildLetterSubmission(root, lastMessage);
        if (submission != null) {
            SupportingDocument document = new SupportingDocument();
            document.setMetainfosList(info);
            Folder folder = new Folder();
            folder.setSupportingDocuments(Collections.singletonList(document));
            submission.setFolders(Collections.singletonList(folder));
        }
        return submission;
    }

    /**
     * Possible cases to load submission instance
     */
    public Submission getSubmissionById(int id) {
        // Only root fields and node details are loaded; folders, status and counts stay unset.
        SubmissionView submission = SubmissionView.loadById(id);
        if (submission != null) submission.fillDetails();
        return submission;
    }

    public Submission getSubmission(String submissionId) {
        // Returns the bare root-node fields without details; null when no root node matches.
        return SubmissionView.loadBySubmissionId(submissionId);
    }

    public Submission getSubmissionWithRefresh(String submissionID, boolean forced) {
        // The forced flag reaches processAll unchanged, skipAttachments is always false, and
        // document statuses are not loaded.
        SubmissionView submission = loadSubmissionModel(submissionID);
        if (submission != null)
            submission.processAll(false, forced);
        return submission;
    }

    public List<Submission> getAllSubmissions() {
        List<Submission> submissions = new ArrayList<>();
        // Only nodes returned by getSubmissionNodesInSending are included, null entries are
        // skipped, and an empty list comes back when there are none.
        List<Node> root = NodeDatabase.getInstance().getSubmissionNodesInSending();
        if (!CollectionUtils.isNullOrEmpty(root)) {
            for (Node node : root) {
                if (node == null) continue;
                submissions.add(
                        SubmissionView.fromNode(node)
                                .fillDetails()
                                .updateUploadedSegments());
            }
        }

        return submissions;
    }

    public Submission getSubmissionByPosition(int nodeID) {
        // The argument is used as a row id for getNodeByRowId, and the node goes through the plain
        // buildSubmission path.
        return buildSubmission(NodeDatabase.getInstance().getNodeByRowId(nodeID));
    }

    public Submission getSubmissionDetails(String submissionID) {
        // Same lookup as getSubmission, plus the node details.
        SubmissionView submission = SubmissionView.loadBySubmissionId(submissionID);
        if (submission != null)
            submission.fillDetails();

        return submission;
    }

    public Submission getSubmissionForSending(String submissionID, boolean skipAttachments) {
        // forced is true, so metainfos are always loaded; skipAttachments is passed as
        // adjustDocToView and so becomes processAll's forced flag.
        SubmissionView submission = loadAndPrepare(submissionID, true, skipAttachments);
        if (submission != null)
            submission.checkUploadErrors();

        return submission;
    }

    public Submission getSubmissionFull(String submissionID) {
        // processAll is not run here, so messages are not attached to photos, but folder statuses,
        // upload errors and problem counts are filled.
        SubmissionView submission = SubmissionView.loadForDisplay(submissionID);
        if (submission != null) {
            submission.fillDetails()
                    .loadStatus()
                    .checkUploadErrors()
                    .loadItemsProblemsCount();
        }
        return submission;
    }

    /**
     * synchronized on the repository instance, so concurrent calls of this method on one
     * repository run one after another.
     */
    public synchronized Submission getUploadSubmission(String submissionID) {
        SubmissionView submission =  SubmissionView.loadBySubmissionId(submissionID);
        if (submission != null) {
            submission.fillDetails()
                    .updateUploadedSegments();
        }
        return submission;
    }

    public SubmissionView loadSubmissionModel(String submissionID) {
        SubmissionView submission;

        // A node found by hasChildNodes selects the restructured layout; everything else is
        // read as legacy.
        if (SubmissionDatabase.getInstance().hasChildNodes(submissionID)) {
            // Invalid folders are dropped before the enrichment chain below, so later steps only
            // see valid folders.
            submission = SubmissionView.loadRestructured(submissionID).removeInvalidFolders();
        } else {
            submission = SubmissionView.loadLegacy(submissionID);
        }

        if (submission != null) {
            // The same chain runs for both layouts; linkReferenceNode changes only restructured
            // submissions.
            submission.fillDetails()
                    .loadStatus()
                    .loadItemsProblemsCount()
                    .linkReferenceNode();
        }
        return submission;
    }

    public SubmissionView getSubmissionNoRefresh(String submissionID) {
        // Same as getSubmissionForSending's preparation, but without metainfos, forced processing
        // or upload checks.
        return loadAndPrepare(submissionID, false, false);
    }

    public Submission getSubmissionWithBarcodes(String submissionID) {
        SubmissionView submission = loadSubmissionModel(submissionID);
        if (submission != null) {
            // forced is true, which passes through processAll to attachMessagesToPhotos; barcodes
            // are set by processAll for the matching documents.
            submission.processAll(false, true)
                    .loadDocumentStatuses()
                    .checkUploadErrors();
        }
        return submission;
    }

    public Submission getSubmissionByKey(String userKey) {
        // The key is looked up as a parent id, and the node found is built by buildSubmission.
        return buildSubmission(NodeDatabase.getInstance().findNodeByParentId(userKey));
    }

    public SubmissionView getSubmissionWithCounts(String submissionID) {
        SubmissionView submission = loadSubmissionModel(submissionID);
        if (submission != null) {
            // Per-folder counts exist only for restructured views; loadFolderStatuses fills only
            // folders still lacking a status, so statuses already set by loadStatus are not
            // queried again.
            if (submission.isRestructured()) {
                submission.loadFolderStatuses();
                for (Folder folder : submission.getFolders()) {
                    submission.loadProblemsCount(folder);
                    submission.loadUnreadFlag(folder);
                }
            }
            submission.loadDocumentStatuses();
        }

        return submission;
    }
}
