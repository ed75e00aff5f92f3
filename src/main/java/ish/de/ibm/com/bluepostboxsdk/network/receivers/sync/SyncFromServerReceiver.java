/*
 * Applies sync notifications pushed by the server to the local stores: messages, attachments,
 * registration statuses, additional infos, nodes and submissions. processIncomingMessage hands the
 * raw JSON to processSyncDataFromServerMessage, which starts one background task per incoming
 * message ID and runs processSyncDataFromServerResponse there. That method calls the sync steps in
 * a fixed order, and each step may overwrite the single syncType/syncData pair on the parsed
 * object, so the last step that applies decides what is reported. Sync entries whose local record
 * is not found are saved as DataToSync rows instead of being applied. The result goes to
 * BluePostBoxBridge, and the correlation ID is published back as a response.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.sync;

import android.os.AsyncTask;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.bridge.BluePostBoxBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.SubmissionArchiveBridge;
import ish.de.ibm.com.bluepostboxsdk.submission.SubmissionRepository;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBESyncDataFromServer;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.database.additionalinfovalue.AdditionalInfoValueDao;
import ish.de.ibm.com.bluepostboxsdk.d.attachment.AttachmentTable;
import ish.de.ibm.com.bluepostboxsdk.database.history.HistoryRepository;
import ish.de.ibm.com.bluepostboxsdk.d.message.PhotoMessageDao;
import ish.de.ibm.com.bluepostboxsdk.d.message.MessageRepository;
import ish.de.ibm.com.bluepostboxsdk.database.node.MedicalRecordRepository;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionDatabase;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.database.sync.DataToSyncDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.DataToSync;
import ish.de.ibm.com.bluepostboxsdk.model.MessageStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBData;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoSync;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionType;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoDeregistration;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSyncData;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSyncDataFromServer;
import ish.de.ibm.com.bluepostboxsdk.network.bo.SyncType;
import ish.de.ibm.com.bluepostboxsdk.network.receivers.base.AbstractReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.requests.syncDataFromServerResponse.SyncDataFromServerResponseRequest;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.utils.AdditionalInfoUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.AttachmentUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.MedicalRecordUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelectorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receiver for server-to-client sync messages; it keeps no instance state besides the monitor used
 * by processSyncDataFromServerMessage.
 */
public class SyncFromServerReceiver extends AbstractReceiver {

    /**
     * Log tag for every error and debug entry written by this receiver.
     */
    private static final String TAG = SyncFromServerReceiver.class.getSimpleName();


    /**
     * Archives the attachments of a message that the server reported as archived and returns the
     * ones it touched. A null attachmentId means the whole message, so every stored attachment of
     * the message is archived; a non-null ID selects just that attachment.
     */
    private List<Attachment> markMessageAttachmentsAsArchived(Message message, String attachmentId) {
        List<Attachment> syncedAttachments = new ArrayList<>();

        if (attachmentId == null) {
            List<Attachment> messageAttachments = AttachmentTable.getInstance().findByMessageId(message.getId());

            // A message without attachments yields an empty list, not null, so callers can check
            // the size directly.
            if (!CollectionUtils.isNullOrEmpty(messageAttachments)) {
                AttachmentUtils.archiveAttachments(messageAttachments);
                syncedAttachments.addAll(messageAttachments);
            }
        } else {
            Attachment syncedAttachment = AttachmentTable.getInstance().findByMessageAndAttachmentId(message.getId(), attachmentId);

            AttachmentUtils.archiveAttachments(Collections.singletonList(syncedAttachment));
            syncedAttachments.add(syncedAttachment);
        }

        return syncedAttachments;
    }

    /**
     * Mirror of markMessageAttachmentsAsArchived for restoring. The whole-message path uses
     * AttachmentUtils.restoreAttachments, while a single attachment goes through
     * markAttachmentAsRestored.
     */
    private List<Attachment> markMessageAttachmentsAsRestored(Message message, String attachmentId) {
        List<Attachment> syncedAttachments = new ArrayList<>();

        if (attachmentId == null) {
            List<Attachment> messageAttachments = AttachmentTable.getInstance().findByMessageId(message.getId());

            if (!CollectionUtils.isNullOrEmpty(messageAttachments)) {
                AttachmentUtils.restoreAttachments(messageAttachments);
                syncedAttachments.addAll(messageAttachments);
            }
        } else {
            Attachment syncedAttachment = AttachmentTable.getInstance().findByMessageAndAttachmentId(message.getId(), attachmentId);

            AttachmentUtils.markAttachmentAsRestored(syncedAttachment);
            syncedAttachments.add(syncedAttachment);
        }

        return syncedAttachments;
    }

    /**
     * Saves a server sync entry as a DataToSync row when its local message or node does not exist,
     * instead of applying it now. Message, provider and client IDs are always copied; the other
     * fields are copied only when set.
     */
    private void persistDataToSync(BoSyncData boSyncData) {
        DataToSync dataToSync = new DataToSync();

        dataToSync.setMessageID(boSyncData.getMessageID());
        dataToSync.setProviderID(boSyncData.getProviderID());
        dataToSync.setClientID(boSyncData.getClientID());

        // Node ID and node type are copied together, and only when the node ID is non-empty, so
        // message-only entries carry no node data.
        if (!StrUtils.isNullOrEmpty(boSyncData.getNodeID())) {
            dataToSync.setNodeID(boSyncData.getNodeID());
            dataToSync.setNodeType(boSyncData.getNodeType());

        }

        // Only a read flag of true is stored, with its ISO-8601 read date turned into a time
        // value; false or null leaves isRead unset.
        if (boSyncData.isRead() != null && boSyncData.isRead()) {
            dataToSync.setIsRead(true);
            dataToSync.setReadDate(DateUtils.getTimeFromISO8601(boSyncData.getReadDate()));
        }

        // Only a true deleted flag is copied.
        if (boSyncData.isDeleted()) {
            dataToSync.setIsDeleted(boSyncData.isDeleted());
        }

        // Unlike the read flag, the archived flag is copied whenever present, so an explicit false
        // (a restore) is stored as well, together with the archived date.
        if (boSyncData.isArchived() != null) {
            dataToSync.setIsArchived(boSyncData.isArchived());
            dataToSync.setArchivedDate(DateUtils.getTimeFromISO8601(boSyncData.getArchivedDate()));
        }


        DataToSyncDao.getInstance().save(dataToSync);
    }

    /**
     * Records the deletion of a submission node that has no local copy. The row has no message ID
     * and is flagged deleted, keyed by the node's provider, client, node ID and node type.
     */
    private void persistDeletedNodeForSync(Node deletedNode) {
        DataToSync dataToSync = new DataToSync();

        dataToSync.setProviderID(deletedNode.getProviderID());
        dataToSync.setClientID(deletedNode.getClientID());
        dataToSync.setIsDeleted(true);

        dataToSync.setNodeID(deletedNode.getNodeID());
        dataToSync.setNodeType(deletedNode.getNodeType());

        DataToSyncDao.getInstance().save(dataToSync);
    }

    /**
     * Synchronized on this receiver so the duplicate check and the start of a task for the same
     * incoming message run one at a time.
     */
    private synchronized void processSyncDataFromServerMessage(final String message, final long messageId) {
        // The task ID joins a fixed prefix with the incoming message ID, so a redelivery of the
        // same message maps to the same ID and is dropped while such a task is known.
        final String taskID = StrUtils.getString("a_p_m_", messageId);

        if (BluePostBoxTask.containsTask(taskID)) {
            return;
        }

        // Background task: executeInBackground runs loadSyncData, which does all the database
        // work; onReceiveResult then marks the incoming message, notifies the bridge and
        // acknowledges.
        new BluePostBoxTask(taskID, new IBESyncDataFromServer() {
            public BoSyncDataFromServer loadSyncData() {
                BoSyncDataFromServer syncDataFromServer = processSyncDataFromServerResponse(message);

                // A null result means this correlation ID was already processed; the exception
                // ends the background work instead of returning data.
                if (syncDataFromServer == null) {
                    throw BluePostBoxError.illegalArgumentException("BoSyncDataFromServer is null");
                }

                // The photo and medical-record transformations run only after every local store
                // has been updated by processSyncDataFromServerResponse.
                syncDataFromServer.applyPhotoTransformation();
                syncDataFromServer.applyMedicalRecordsTransformation();

                return syncDataFromServer;
            }

            @Override
            public Object executeInBackground() throws Exception {
                return loadSyncData();
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse<BoSyncDataFromServer> response) {
                // Called first and for every response, including ones without a body, so the
                // incoming message is marked before the bridge is notified.
                markIncomingMessageAsProcessedIfNeeded(response, messageId);

                BluePostBoxBridge.getInstance().onSyncDataNotificationReceived(response);

                // The acknowledgment is published only when the response carries a body, using the
                // correlation ID of the parsed sync data.
                if (response.getBody() != null) {
                    publishResponse(response.getBody().getCorrelationID());
                }
            }
        }).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
    }

    /**
     * Parses the server JSON with Gson and applies it in this order: messages, deregistrations,
     * additional infos, deleted nodes, archived submissions, restored submissions, then the
     * combined BPB data. Each step that finds something sets syncType and syncData, replacing what
     * an earlier step set. Returns null when the correlation ID was handled before.
     */
    private BoSyncDataFromServer processSyncDataFromServerResponse(String serverMessage) {
        BoSyncDataFromServer receivedData = new Gson().fromJson(serverMessage, BoSyncDataFromServer.class);

        if (isReceivedDataByCorrelationIdAlreadyProcessed(receivedData.getCorrelationID())) {
            return null;
        }

        // Runs first; it may set DATA_SYNC, and its returned list feeds the BPB data built at the
        // end.
        List<Message> messagesToSync = syncMessagesFromServer(receivedData);

        List<BoDeregistration> deregisterList = receivedData.getDeregisterList();

        // For each deregistration, the registration status found for its provider and client ID is
        // deleted together with the history rows sharing its correlation ID. The in-memory status
        // is flagged deleted and reported; entries without a stored status are skipped.
        if (deregisterList != null && deregisterList.size() > 0) {
            List<RegistrationStatus> registrationStatusesToSync = new ArrayList<>();

            for (int i = 0; i < deregisterList.size(); i++) {
                BoDeregistration boDeregistration = deregisterList.get(i);
                RegistrationStatus registrationStatus = RegistrationStatusDao
                        .getInstance()
                        .findByProviderAndLanguage(boDeregistration.getProviderID(), boDeregistration.getClientID());
                if (registrationStatus != null) {
                    RegistrationStatusDao.getInstance().deleteByCorrelationId(registrationStatus.getCorrelationId());
                    HistoryRepository.getInstance().deleteByCorrelationId(registrationStatus.getCorrelationId());
                    registrationStatus.setIsDeleted(true);
                    registrationStatusesToSync.add(registrationStatus);
                }
            }

            // DEREGISTER_SYNC replaces DATA_SYNC only when at least one status was actually
            // removed.
            if (registrationStatusesToSync.size() > 0) {
                receivedData.setSyncType(SyncType.DEREGISTER_SYNC);
                receivedData.setSyncData(registrationStatusesToSync);
            }
        }
        // Additional Infos
        List<AdditionalInfo> additionalInfos = receivedData.getAdditionalInfos();
        // Checked on the local variable, so the helper below is only reached with a non-empty
        // list.
        if (!CollectionUtils.isNullOrEmpty(additionalInfos)) {
            List<AdditionalInfoSync> additionalInfoSyncList =
                    syncAdditionalInfosFromServer(receivedData.getAdditionalInfos());

            // With a non-empty input the helper always returns a list, possibly empty, so
            // ADDITIONAL_INFO_SYNC is set whenever the payload carried any additional info, even
            // if none matched a local message.
            if (additionalInfoSyncList != null) {
                receivedData.setSyncData(additionalInfoSyncList);
                receivedData.setSyncType(SyncType.ADDITIONAL_INFO_SYNC);
            }
        }

        // Deleted Nodes
        List<Node> nodes = receivedData.getNodes();

        // Only nodes flagged deleted are handled in this loop; the others still count for the BPB
        // data built at the end.
        if (!CollectionUtils.isNullOrEmpty(nodes)) {
            List<String> syncedMedicalRecordIds = new ArrayList<>();
            List<String> syncedDeletedSubmissionNodeIds = new ArrayList<>();

            for (Node node : nodes) {
                if (!node.isDeleted()) {
                    continue;
                }

                // fall back to the deleted view selector when none is set
                if (node.getViewSelector() == ViewSelector.NULL.getValue()) {
                    // A node whose view selector equals the NULL value takes its deleted view
                    // selector, so the branches below classify it by that value.
                    node.setViewSelector(node.getDeletedViewSelector());
                }

                // A submission node is marked deleted only when it exists locally; otherwise the
                // deletion is saved via persistDeletedNodeForSync and the node is not reported.
                if (node.isSubmissionNode()) {
                    Node localNode = NodeDatabase.getInstance().findSubmissionNode(node.getNodeID());

                    if (localNode == null) {
                        persistDeletedNodeForSync(node);
                        LoggingUtil.error(TAG, " Deleted submission sync received, but local node  doesn't exists " + node.getNodeID() + ". Data sync was persisted.");
                        continue;
                    }

                    syncedDeletedSubmissionNodeIds.add(node.getNodeID());

                    SubmissionDatabase.getInstance().markSubmissionAsDeleted(node.getNodeID());
                } else if (node.getViewSelector() == ViewSelector.MEDICALRECORD.getValue() || node.getDeletedViewSelector() == ViewSelector.MEDICALRECORD.getValue()) {
                    // Every medical-record node is deleted from the repository, but only nodes of
                    // type 6 or 40 are reported in the sync data.
                    if (node.getNodeType() == 6 || node.getNodeType() == 40) {
                        syncedMedicalRecordIds.add(node.getNodeID());
                    }

                    MedicalRecordRepository.getInstance().deleteNodeById(node.getNodeID());
                } else if (ViewSelectorUtils.isBpbViewSelector(node.getViewSelector()) || ViewSelectorUtils.isPhotoViewSelector(node.getViewSelector())) {
                    // BPB and photo nodes are not deleted here
                } else {
                    // Generic Delete Nodes
                    Node localNode = NodeDatabase.getInstance().findNodeByParentAndRootWithViewSelector(node.getNodeID(), node.getNodeType(), node.getParentNodeID(), node.getParentNodeType(), node.getRootNodeID(), node.getRootNodeType(), ViewSelector.valueOf(node.getViewSelector()));
                    // A generic node is matched by its own, parent and root keys plus view
                    // selector. The server's deleted view selector is copied onto the local node
                    // before its tree is deleted; no match means nothing is deleted.
                    if (localNode != null) {
                        localNode.setDeletedViewSelector(node.getDeletedViewSelector());
                        NodeDatabase.getInstance().deleteNodeTree(localNode);
                    }
                }
            }

            // If both lists are non-empty, the submission deletion set second is what gets
            // reported.
            if (!CollectionUtils.isNullOrEmpty(syncedMedicalRecordIds)) {
                receivedData.setSyncType(SyncType.MEDICAL_RECORDS_DELETED_SYNC);
                receivedData.setSyncData(syncedMedicalRecordIds);
            }
            if (!CollectionUtils.isNullOrEmpty(syncedDeletedSubmissionNodeIds)) {
                receivedData.setSyncType(SyncType.SUBMISSION_DELETED_SYNC);
                receivedData.setSyncData(syncedDeletedSubmissionNodeIds);
            }
        }

        // Archived Submissions
        List<Submission> syncedArchivedSubmissions = syncArchivedSubmissionsFromServer(receivedData);
        // Overrides all earlier types whenever any submission was archived.
        if (!CollectionUtils.isNullOrEmpty(syncedArchivedSubmissions)) {
            receivedData.setSyncType(SyncType.SUBMISSION_ARCHIVED_SYNC);
            receivedData.setSyncData(syncedArchivedSubmissions);
        }

        // Restored Submissions
        List<Submission> syncedRestoredSubmissions = syncRestoredSubmissionsFromServer(receivedData);
        // Set after the archived step, so it wins when both steps found submissions.
        if (!CollectionUtils.isNullOrEmpty(syncedRestoredSubmissions)) {
            receivedData.setSyncType(SyncType.SUBMISSION_RESTORE_SYNC);
            receivedData.setSyncData(syncedRestoredSubmissions);
        }


        // Last override: if the payload has any nodes (deleted or not), any additional infos or
        // any synced messages, BPBData for the EHEALTH view selector replaces every earlier type.
        // Example: a payload with one deleted medical-record node of type 6 first sets
        // MEDICAL_RECORDS_DELETED_SYNC at the node step, then, since nodes is non-empty,
        // CUSTOM_BPB_DATA_SYNC if BPBData.from returns non-null.
        if (!CollectionUtils.isNullOrEmpty(nodes) || !CollectionUtils.isNullOrEmpty(additionalInfos) || !CollectionUtils.isNullOrEmpty(messagesToSync)) {
            BPBData bpbData = BPBData.from(ViewSelector.EHEALTH.getValue(), nodes, additionalInfos, messagesToSync);

            if (bpbData != null) {
                receivedData.setSyncData(bpbData);
                receivedData.setSyncType(SyncType.CUSTOM_BPB_DATA_SYNC);
            }
        }

        // Recorded only after every step above has run, so an exception in any step leaves the
        // correlation ID unrecorded.
        persistToReceivedDataTableAsCompletedByCorrelationID(receivedData.getCorrelationID());

        LoggingUtil.debug(TAG, ".processSyncDataFromServerResponse() completed;" + "sync type: " + receivedData.getSyncType().toString());

        return receivedData;
    }

    /**
     * Acknowledges a processed sync to the server on AsyncTask's thread pool. The task has an
     * empty ID and ignores its result; buildRequest must run before publishToTopicWithPersistence.
     */
    private void publishResponse(final String correlationId) {
        new BluePostBoxTask("", new IBackgroundExecutor() {

            @Override
            public Object executeInBackground() {
                SyncDataFromServerResponseRequest responseRequest = new SyncDataFromServerResponseRequest(correlationId);

                responseRequest.buildRequest();
                responseRequest.publishToTopicWithPersistence();

                return null;
            }

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Merges server additional infos into local storage and returns the infos that belong to a
     * local message, for the UI sync. Entries that are null or have no values are skipped. Each
     * entry is decrypted with its own session key before lookup, so the lookup and compare see
     * plain field values.
     */
    private List<AdditionalInfoSync> syncAdditionalInfosFromServer(List<AdditionalInfo> syncedAdditionalInfos) {
        if (syncedAdditionalInfos == null || syncedAdditionalInfos.isEmpty()) {
            return null;
        }

        List<AdditionalInfoSync> additionalInfoSyncList = new ArrayList<>();

        for (AdditionalInfo additionalInfoFromServer : syncedAdditionalInfos) {
            if (additionalInfoFromServer == null || additionalInfoFromServer.getValues() == null || additionalInfoFromServer.getValues().isEmpty()) {
                continue;
            }

            AdditionalInfoSync additionalInfoSync = new AdditionalInfoSync();

            byte[] decryptedSessionKey = decryptSessionKey(additionalInfoFromServer.getProviderID(), additionalInfoFromServer.getClientID(), additionalInfoFromServer.getClientSessionKey());

            AdditionalInfoUtils.decryptAdditionalInfoFieldsIfNeeded(additionalInfoFromServer, decryptedSessionKey);

            MedicalRecordUtils.addMedicalRecordsExtraData(additionalInfoFromServer);

            AdditionalInfo localAdditionalInfo = AdditionalInfoDao.getInstance().findStored(additionalInfoFromServer);

            // The stored row's ID is copied onto the server object so the caption update and value
            // inserts below target the existing row.
            if (localAdditionalInfo != null) {
                additionalInfoFromServer.setId(localAdditionalInfo.getId());

                List<AdditionalInfoValue> existingInfoValues = AdditionalInfoValueDao
                        .getInstance(localAdditionalInfo.isEncrypted(), localAdditionalInfo.shouldEncryptUsingStaticIV())
                        .findByParentId(localAdditionalInfo.getId());

                String newValue = additionalInfoFromServer.getValues().get(0).getValue();

                // Only the first value of each side is compared; a stored info with no values
                // compares as "". Example: stored "A" and server "B" replaces every stored value,
                // while "A" and "A" skips the value writes.
                String existingValue = CollectionUtils.isNullOrEmpty(existingInfoValues) ? "" : existingInfoValues.get(0).getValue();

                if (!newValue.equals(existingValue)) {
                    // The delete uses the stored info's encryption settings, while the insert
                    // below uses the server object's settings.
                    AdditionalInfoValueDao
                            .getInstance(localAdditionalInfo.isEncrypted(), localAdditionalInfo.shouldEncryptUsingStaticIV())
                            .deleteByParentId(localAdditionalInfo.getId());

                    List<AdditionalInfoValue> infoValues = additionalInfoFromServer.getValues();

                    for (AdditionalInfoValue infoValue : infoValues) {
                        infoValue.setAdditionalInfoID(localAdditionalInfo.getId());
                        // Also appends the new values to the local object's in-memory list, which
                        // is what the message map and sync result carry.
                        localAdditionalInfo.getValues().add(infoValue);
                    }

                    AdditionalInfoValueDao
                            .getInstance(additionalInfoFromServer.isEncrypted(), additionalInfoFromServer.shouldEncryptUsingStaticIV())
                            .insertAll(infoValues);
                }

                // Captions and update time are written whether or not the value changed; the
                // change date is converted from ISO-8601.
                AdditionalInfoDao.getInstance().updateCaptions(additionalInfoFromServer);

                long updateTime = DateUtils.getTimeFromISO8601(additionalInfoFromServer.getChangeDate());

                localAdditionalInfo.setUpdateTime(updateTime);
                AdditionalInfoDao.getInstance().updateUpdateTime(localAdditionalInfo.getId(), updateTime);

                // Extra data is updated only when the stored info already has extra data and it
                // differs from the server's.
                if (localAdditionalInfo.getExtraData() != null &&
                        !localAdditionalInfo.getExtraData().equals(additionalInfoFromServer.getExtraData())) {
                    AdditionalInfoDao.getInstance().updateExtraDataValue(localAdditionalInfo.getId(), additionalInfoFromServer.getExtraData());
                }

                if (additionalInfoFromServer.isInBpbMessageContext()) {
                    // The message is looked up by the context root ID when present, else by the
                    // context ID, with the info's provider and client IDs.
                    Message message = additionalInfoFromServer.getContextRootID() != null ?
                            MessageRepository.getInstance().findByKeys(additionalInfoFromServer.getProviderID(), additionalInfoFromServer.getContextRootID(), additionalInfoFromServer.getClientID()) :
                            MessageRepository.getInstance().findByKeys(additionalInfoFromServer.getProviderID(), additionalInfoFromServer.getContextID(), additionalInfoFromServer.getClientID());

                    if (message != null) {
                        // To-do and fast-forward flags are queried again so the message sent to
                        // the UI matches the stored state.
                        message.setHasToDos(MessageRepository.getInstance().hasToDo(message.getMessageID(), message.getProviderID()));
                        message.setHasOpenToDos(MessageRepository.getInstance().hasOpenToDo(message.getMessageID(), message.getProviderID()));
                        message.setHasFastForward(MessageRepository.getInstance().hasFastForward(message.getMessageID(), message.getProviderID()));

                        // Only unencrypted infos are added to the message's additional info map.
                        if (!additionalInfoFromServer.isEncrypted()) {
                            message.getAdditionalInfoMap().put(localAdditionalInfo.getId(), localAdditionalInfo);
                        }

                        // prepare sync
                        additionalInfoSync.setMessage(message);
                        additionalInfoSync.setAdditionalInfo(localAdditionalInfo);

                        additionalInfoSyncList.add(additionalInfoSync);
                    }
                }
            } else {
                // Infos with no stored match are inserted but not added to the returned list.
                AdditionalInfoDao.getInstance().insert(additionalInfoFromServer);
            }
        }

        return additionalInfoSyncList;
    }

    /**
     * Archives local submissions named in the sync list. An entry needs node, provider and client
     * IDs, and an archived flag that is not explicitly false; a null flag passes. Returns null
     * when the sync list is null or empty.
     */
    private List<Submission> syncArchivedSubmissionsFromServer(BoSyncDataFromServer receivedData) {
        List<BoSyncData> syncList = receivedData.getSyncList();
        if (syncList == null || syncList.size() == 0) {
            return null;
        }

        List<Submission> submissions = new ArrayList<>();

        for (BoSyncData boSyncData : syncList) {
            if (StrUtils.isNullOrEmpty(boSyncData.getNodeID()) ||
                    StrUtils.isNullOrEmpty(boSyncData.getProviderID()) ||
                    StrUtils.isNullOrEmpty(boSyncData.getClientID()) ||
                    Boolean.FALSE.equals(boSyncData.isArchived())) {
                continue; //skip the invalid data
            }

            // Entries whose submission node is not stored locally are saved via persistDataToSync
            // instead of being archived.
            Node localNode = NodeDatabase.getInstance().findSubmissionNode(boSyncData.getNodeID());

            if (localNode == null) {
                // local node does not exists => persist
                persistDataToSync(boSyncData);
                LoggingUtil.error(TAG, ".syncArchivedSubmissionsFromServer() - node sync received, but local node  doesn't exists " + boSyncData.getNodeID() + ". Data sync was persisted.");
                continue;
            }

            // The submission is reloaded from storage before it is collected and archived through
            // SubmissionArchiveBridge.
            Submission submission = new SubmissionRepository().getSubmissionWithRefresh(localNode.getNodeID(), false);
            submissions.add(submission);
            if(!CollectionUtils.isNullOrEmpty(submissions)) {
                SubmissionArchiveBridge.getInstance().archiveSubmissions(submissions);
            }

        }
        return submissions;
    }

    /**
     * Applies message sync entries and returns the changed messages. Each entry needs message,
     * provider and client IDs and causes at most one action, chosen in this order: read, deleted,
     * archived, then restore when the message is archived locally. Unknown messages are saved via
     * persistDataToSync.
     */
    private List<Message> syncMessagesFromServer(BoSyncDataFromServer receivedData) {
        List<BoSyncData> syncList = receivedData.getSyncList();
        if (syncList == null || syncList.size() == 0) {
            return null;
        }

        List<Message> messages = new ArrayList<>();
        List<Attachment> syncedAttachments = new ArrayList<>();

        for (int i = 0; i < syncList.size(); i++) {
            BoSyncData boSyncData = syncList.get(i);

            if (StrUtils.isNullOrEmpty(boSyncData.getMessageID()) || StrUtils.isNullOrEmpty(boSyncData.getProviderID()) || StrUtils.isNullOrEmpty(boSyncData.getClientID())) {
                continue;
            }

            Message localMessage = MessageRepository.getInstance().findByKeys(boSyncData.getProviderID(), boSyncData.getMessageID(), boSyncData.getClientID());

            if (localMessage == null) {
                // message does not exists => persist

                persistDataToSync(boSyncData);

                LoggingUtil.error(TAG, ".syncMessagesFromServer() - message sync received, but local message  doesn't exists " + boSyncData.getMessageID() + ". Data sync was persisted.");
                continue;
            }

            // Refreshed for every found message; the read branch queries them again after the
            // message is marked read.
            localMessage.setHasOpenToDos(MessageRepository.getInstance().hasOpenToDo(localMessage.getMessageID(), localMessage.getProviderID()));
            localMessage.setHasToDos(MessageRepository.getInstance().hasToDo(localMessage.getMessageID(), localMessage.getProviderID()));

            // The null check avoids unboxing a missing read flag. An already read message is
            // skipped and not reported, even if the entry also carries other flags.
            if (boSyncData.isRead() != null && boSyncData.isRead()) {
                if (localMessage.getIsRead()) {
                    continue;
                }

                // The stored read date is the server date as a local date string, while the
                // history entry below gets it as a time value.
                MessageRepository.getInstance().markAsRead(localMessage, DateUtils.convertISO8601ToLocalDateString(boSyncData.getReadDate()));
                localMessage.setIsRead(true);
                localMessage.setHasOpenToDos(MessageRepository.getInstance().hasOpenToDo(localMessage.getMessageID(), localMessage.getProviderID()));
                localMessage.setHasToDos(MessageRepository.getInstance().hasToDo(localMessage.getMessageID(), localMessage.getProviderID()));
                localMessage.setHasFastForward(MessageRepository.getInstance().hasFastForward(localMessage.getMessageID(), localMessage.getProviderID()));

                messages.add(localMessage);

                // write status to MessageStatus
                MessageStatus messageStatus = new MessageStatus();
                // History entries are keyed by the local message's row ID in string form.
                messageStatus.setCorrelationId(StrUtils.getString(localMessage.getId()));
                messageStatus.setMessageAction(MessageStatus.HistoryStatus.Read.toString());
                messageStatus.setDate(DateUtils.getTimeFromISO8601(boSyncData.getReadDate()));
                HistoryRepository.getInstance().insertMessageStatus(messageStatus);
                continue;
            }

            if (boSyncData.isDeleted()) {
                // The deleted view selector is set before deleteMessages so that call sees it; the
                // message is then reported as deleted.
                localMessage.setDeletedViewSelector(boSyncData.getDeletedViewSelector());
                PhotoMessageDao.newInstance().deleteMessages(Collections.singletonList(localMessage));
                localMessage.setIsDeleted(true);
                messages.add(localMessage);
                continue;
            }

            // An explicit archive of an already archived message is skipped, so no duplicate
            // history entry is written.
            if (boSyncData.isArchived() != null && boSyncData.isArchived()) {
                if (localMessage.getIsArchived()) {
                    continue;
                }

                MessageRepository.getInstance().archiveMessage(localMessage, true, DateUtils.convertISO8601ToLocalDateString(boSyncData.getArchivedDate()));
                localMessage.setIsArchived(true);
                messages.add(localMessage);

                // write status to MessageStatus
                MessageStatus messageStatus = new MessageStatus();
                messageStatus.setCorrelationId(StrUtils.getString(localMessage.getId()));
                messageStatus.setMessageAction(MessageStatus.HistoryStatus.Archived.toString());
                messageStatus.setDate(DateUtils.getTimeFromISO8601(boSyncData.getArchivedDate()));
                HistoryRepository.getInstance().insertMessageStatus(messageStatus);

                syncedAttachments = markMessageAttachmentsAsArchived(localMessage, boSyncData.getAttachmentID());
                continue;
            }

            // any other sync of an archived message restores it
            if (localMessage.getIsArchived()) {
                MessageRepository.getInstance().archiveMessage(localMessage, false, null);
                localMessage.setIsArchived(false);
                messages.add(localMessage);

                syncedAttachments = markMessageAttachmentsAsRestored(localMessage, boSyncData.getAttachmentID());

                MessageStatus messageStatus = new MessageStatus();
                messageStatus.setCorrelationId(StrUtils.getString(localMessage.getId()));
                messageStatus.setMessageAction(MessageStatus.HistoryStatus.Restored.toString());
                // The server sends no restore date here, so the history entry uses the current
                // time.
                messageStatus.setDate(System.currentTimeMillis());
                HistoryRepository.getInstance().insertMessageStatus(messageStatus);
            }
        }

        // DATA_SYNC wraps both the changed messages and the synced attachments in one BoSyncData.
        if (messages.size() > 0 || (syncedAttachments != null && syncedAttachments.size() > 0)) {
            BoSyncData syncData = new BoSyncData();
            syncData.setAttachmentsToSync(syncedAttachments);
            syncData.setMessagesToSync(messages);
            receivedData.setSyncType(SyncType.DATA_SYNC);
            receivedData.setSyncData(syncData);
        }

        return messages;
    }

    /**
     * Restores local submissions named in the sync list. An entry needs a node ID and an archived
     * flag that is not true; unlike the archive step, provider and client IDs are not checked
     * here. Returns null for a null or empty sync list.
     */
    private List<Submission> syncRestoredSubmissionsFromServer(BoSyncDataFromServer receivedData) {
        List<BoSyncData> syncList = receivedData.getSyncList();

        if (CollectionUtils.isNullOrEmpty(syncList)) {
            return null;
        }

        List<Submission> submissions = new ArrayList<>();

        for (BoSyncData boSyncData : syncList) {
            if (StrUtils.isNullOrEmpty(boSyncData.getNodeID()) || Boolean.TRUE.equals(boSyncData.isArchived())) {
                continue; //skip the invalid data
            }

            Node localNode = NodeDatabase.getInstance().findSubmissionNode(boSyncData.getNodeID());

            if (localNode == null) {
                // local node does not exists => persist
                persistDataToSync(boSyncData);
                LoggingUtil.error(TAG, ".syncRestoreSubmissionsFromServer() - node sync received, but local node  doesn't exists " + boSyncData.getNodeID() + ". Data sync was persisted.");
                continue;
            }

            // For each found submission the attachments are collected, their messages restored
            // through SubmissionArchiveBridge, and the submissions set to SubmissionType.Invoice.
            Submission submission = new SubmissionRepository().getSubmissionWithRefresh(localNode.getNodeID(), false);
            submissions.add(submission);
            if (!CollectionUtils.isNullOrEmpty(submissions)) {
                List<Attachment> attachments = SubmissionArchiveBridge.getInstance().collectAttachments(submissions);
                SubmissionArchiveBridge.getInstance().restoreAttachmentMessages(attachments);

                SubmissionArchiveBridge.getInstance().setSubmissionType(submissions, SubmissionType.Invoice);
            }
        }

        return submissions;
    }

    /**
     * Topic that this receiver reports to the base class as its response topic.
     */
    @Override
    protected Topic getResponseTopic() {
        return TopicFactory.getSyncDataFromServerTopic_Response();
    }

    /**
     * Entry point from the base receiver; the incoming message ID becomes part of the task ID used
     * for deduplication.
     */
    @Override
    public void processIncomingMessage(String message, long incomingMessageID) {
        processSyncDataFromServerMessage(message, incomingMessageID);
    }

    /**
     * Tells the base class to route incoming messages through its unprocessed path.
     */
    @Override
    protected boolean processIncomingMessagesViaUnprocessed() {
        return true;
    }

}
