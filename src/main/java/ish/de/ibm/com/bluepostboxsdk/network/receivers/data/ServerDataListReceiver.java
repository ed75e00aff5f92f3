/*
 * Receives server-data-list messages, stores each data packet locally, acknowledges the batch to
 * the server and hands the merged result to the app bridge. processIncomingMessage starts a
 * background task. That task either stores a segment and reassembles its group, or parses the
 * whole payload, and then inserts every packet through insertServerDataList. A batch is
 * acknowledged, marked processed and counted toward download progress only when no packet insert
 * reports INCOMPLETE. computeServerDataListResponseForLiveUpdate then merges and sorts the
 * packets, and the task callback dispatches them, deletes the stored message when allowed and
 * resumes the download.
 */
package ish.de.ibm.com.bluepostboxsdk.network.receivers.data;

import ish.de.ibm.com.bluepostboxsdk.bridge.BluePostBoxBridge;
import ish.de.ibm.com.bluepostboxsdk.bridge.ServerDataDownloadBridge;
import ish.de.ibm.com.bluepostboxsdk.core.background.definitions.IBEServerDataListResponse;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.data.segment.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.database.unprocessedmessages.UnprocessedMessageDao;
import ish.de.ibm.com.bluepostboxsdk.database.node.SubmissionDatabase;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.akte.MedicalArea;
import ish.de.ibm.com.bluepostboxsdk.model.akte.Person;
import ish.de.ibm.com.bluepostboxsdk.model.common.BPBData;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.ReceivedData;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordLite;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoServerDataListResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoServerDataListResponse.ServerDataListProcessingResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnprocessedMessage;
import ish.de.ibm.com.bluepostboxsdk.network.manager.InsertDataStatus;
import ish.de.ibm.com.bluepostboxsdk.network.manager.InsertReceivedDataResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.NetworkUtils;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PublishManager;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.MessageComparators;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServerDataListReceiver extends BaseDataReceiver {

    private static final String TAG = ServerDataListReceiver.class.getSimpleName();

    /**
     * Adds the number of packets in a finished batch to the download progress; it is reached only
     * after the batch has been acknowledged and marked processed.
     */
    private void afterServerDataListInsert(final int totalDataReceived) {
        ServerDataDownloadBridge.getInstance().addProgress(totalDataReceived);
    }

    /**
     * Tells the download bridge what to expect before any insert: a missing or empty packet list
     * marks the download as not in scope, otherwise the server-reported total starts it. This also
     * runs for batches that later turn out to be already processed.
     */
    private void beforeServerDataListInsert(final BoServerDataListResponse response) {
        if (CollectionUtils.isNullOrEmpty(response.getServerDataList())) {
            ServerDataDownloadBridge.getInstance().markNotInScope();
        } else {
            ServerDataDownloadBridge.getInstance().startDownload(response.getServerDataTotal());
        }
    }

    /**
     * Merges every packet of the batch into one result for the app; a null response or an empty
     * packet list yields a default empty ServerDataListProcessingResponse. Maps are merged with
     * putAll, so on a duplicate key the later packet's value wins, while updated medical record
     * IDs are appended and may repeat.
     */
    private ServerDataListProcessingResponse computeServerDataListResponseForLiveUpdate(final BoServerDataListResponse response) {
        ServerDataListProcessingResponse result = new ServerDataListProcessingResponse();
        if (response != null && !CollectionUtils.isNullOrEmpty(response.getServerDataList())) {
            List<ReceivedData> serverDataList = response.getServerDataList();
            List<Message> allMessages = new ArrayList<>();
            // Its keys are checked below against message context IDs to drop photo messages that
            // already belong to a submission in this batch.
            Map submissionsMap = new HashMap<>();
            boolean insurancePolicies = false;
            List<String> updatedMedicalRecordIDs = new ArrayList<>();
            // Linked maps keep persons and medical areas in the order their keys were first seen
            // across packets.
            Map<String, Person> personsMap = new LinkedHashMap<>();
            Map<String, MedicalArea> medicalAreaMap = new LinkedHashMap<>();
            Map<String, MedicalRecordLite> medicalRecords = new HashMap<>();
            BPBData bpbData = null;
            for (ReceivedData packet : serverDataList) {
                if (!CollectionUtils.isNullOrEmpty(packet.getMessages())) {
                    for (Message message : packet.getMessages()) {
                        // Only unencrypted additional infos that belong to this message's ID are
                        // attached; the packet's info list is scanned once for every message in
                        // it.
                        if (!CollectionUtils.isNullOrEmpty(packet.getAdditionalInfos())) {
                            for (AdditionalInfo info : packet.getAdditionalInfos()) {
                                if(!info.isEncrypted() && info.belongsToMessage(message.getMessageID())) {
                                    message.getAdditionalInfoMap().put(info.getId(), info);
                                }
                            }
                        }

                        allMessages.add(message);
                    }
                }

                if (!CollectionUtils.isNullOrEmpty(packet.getSubmissionsMap())) {
                    submissionsMap.putAll(packet.getSubmissionsMap());
                }
                medicalRecords.putAll(packet.getMedicalRecordsLite());
                personsMap.putAll(packet.getPersonMap());
                medicalAreaMap.putAll(packet.getMedicalAreaMap());
                updatedMedicalRecordIDs.addAll(packet.getUpdatedMedicalRecordsDetailIDs());
                // Sticky flag: once any packet needs an insurance policy update the result reports
                // true, and no later packet can reset it.
                if (packet.insurancePoliciesNeedsUpdate()) {
                    insurancePolicies = packet.insurancePoliciesNeedsUpdate();
                }

                // The first non-null custom data becomes the accumulator; until one is found each
                // packet's value is tried, and the continue keeps that packet's data from being
                // appended to itself.
                if (bpbData == null) {
                    bpbData = packet.getCustomBpbData();
                    continue;
                }

                // Later packets' nodes, messages and additional infos are appended into the lists
                // of the first non-null custom data object, changing it in place; three packets
                // with one node each end with one object holding three nodes.
                if (packet.getCustomBpbData() != null) {
                    bpbData.getNodes().addAll(packet.getCustomBpbData().getNodes());
                    bpbData.getMessages().addAll(packet.getCustomBpbData().getMessages());
                    bpbData.getAdditionalInfos().addAll(packet.getCustomBpbData().getAdditionalInfos());
                }
            }
            List<Message> messages = new ArrayList<>();
            for (Message message : allMessages) {
                // A photo-context message is left out when its context root ID or its context ID
                // is a submission key in this batch, so that content reaches the app only through
                // the submission.
                if (message.isInPhotoContext() &&
                        (submissionsMap.containsKey(message.getContextRootID()) || submissionsMap.containsKey(message.getContextID()))) {
                    continue;
                }

                messages.add(message);
            }

            // Submissions are sorted by timestamp and messages by sent date before they are handed
            // to the bridge.
            ArrayList allSubmissions = new ArrayList<>(submissionsMap.values());
            SubmissionDatabase.getInstance().sortByTimestamp(allSubmissions);
            Collections.sort(messages, MessageComparators.SENT_DATE_COMPARATOR);
            // Carries the insert outcome to the task callback, where an incomplete batch keeps the
            // stored unprocessed message from being deleted.
            boolean incompleteData = isDataProcessedAsIncomplete(response.getInsertReceivedDataResponses());

            result = new ServerDataListProcessingResponse(allSubmissions, messages, medicalRecords, personsMap, insurancePolicies, medicalAreaMap, incompleteData, updatedMedicalRecordIDs);
            result.setCustomBpbData(bpbData);
        }
        return result;
    }

    /**
     * Stores every packet of one batch and acknowledges it. Being synchronized on the receiver,
     * two background tasks cannot insert or mark correlation IDs at the same time. fromSegment and
     * segmentGroupID say whether the batch was rebuilt from segments, whose stored rows are
     * removed once the batch is complete.
     */
    private synchronized BoServerDataListResponse insertServerDataList(final BoServerDataListResponse response, final long messageID, final boolean fromSegment, final String segmentGroupID) {
        List<ReceivedData> serverDataList = response.getServerDataList();
        beforeServerDataListInsert(response);
        // Empty batches and correlation IDs already marked processed are acknowledged again with
        // code 0 and nothing is inserted, so a redelivered batch is not stored twice.
        if (CollectionUtils.isNullOrEmpty(serverDataList) || isReceivedDataByCorrelationIdAlreadyProcessed(response.getCorrelationID())) {
            publishServerDataListResponse(response.getCorrelationID(), 0, "OK");
            return response;
        }

        // Runs before any packet insert, while the processed mark is set only at the end once
        // every packet is complete.
        persistToReceivedDataTableIfNeededByCorrelationID(response.getCorrelationID());

        // A fresh list replaces any insert responses on the parsed object; it collects one entry
        // for each packet whose insert did not throw.
        response.setInsertReceivedDataResponses(new ArrayList<>());
        for (ReceivedData item : serverDataList) {

            // Each packet gets a correlation ID derived from the batch ID and its list position,
            // e.g. batch ID abc gives SDL_abc_0, SDL_abc_1 and so on.
            item.setCorrelationID(StrUtils.getString("SDL_", response.getCorrelationID(), "_", serverDataList.indexOf(item)));
            try {
                InsertReceivedDataResponse insertResponse = insertReceivedData(item, messageID, fromSegment, segmentGroupID, false);
                response.getInsertReceivedDataResponses().add(insertResponse);
            } catch (Exception e) {
                LoggingUtil.error(TAG, " Exception occurred when processing a data from the server data list; message " + e.getMessage());
            }
        }
        //if all data was processed without incomplete messages, publish the response
        if (!isDataProcessedAsIncomplete(response.getInsertReceivedDataResponses())) {
            publishServerDataListResponse(response.getCorrelationID(), 0, "OK");
            // Stored segments of the group are deleted only when the whole batch is complete; an
            // incomplete batch keeps them.
            if (fromSegment) {
                SegmentDao.getInstance().deleteByGroupId(segmentGroupID);
            }
            // Without this mark, an incomplete batch is not stopped by the already-processed check
            // the next time it is handled, so its packets are inserted again.
            markReceivedDataByCorrelationIdAsProcessed(response.getCorrelationID());
            afterServerDataListInsert(serverDataList.size());
        }

        return response;
    }

    /**
     * Returns true at the first insert response with status INCOMPLETE, e.g. at the second entry
     * of a two-entry list; a null or empty list returns false.
     */
    private boolean isDataProcessedAsIncomplete(final List<InsertReceivedDataResponse> responses) {
        if (!CollectionUtils.isNullOrEmpty(responses)) {
            for (InsertReceivedDataResponse insertResponse : responses) {
                final InsertDataStatus insertDataStatus = insertResponse.getStatus();
                if (insertDataStatus.equals(InsertDataStatus.INCOMPLETE))
                    return true;
            }
        }
        return false;
    }

    /**
     * Picks the segmented or the whole-payload path; topicName is passed to insertSegment along
     * with the stored segment.
     */
    private synchronized BoServerDataListResponse processServerDataListResponse(String msgPayload, final long messageID, String topicName) {
        LoggingUtil.info(TAG, ".processServerDataListResponse() for messageID " + messageID);
        BoServerDataListResponse result;
        if (isSegment(msgPayload)) {
            Segment segment = insertSegment(msgPayload, topicName);
            // Yields null while the segment group is still incomplete.
            result = processServerDataListSegment(segment, messageID);
        } else {
            BoServerDataListResponse response = deserializeJsonMessage(msgPayload, BoServerDataListResponse.class);
            result = insertServerDataList(response, messageID, false, null);
        }
        return result;
    }

    private synchronized BoServerDataListResponse processServerDataListSegment(Segment segment, final long messageID) {
        UnprocessedMessage completeMessage = generateMessageFromSegments(segment.getGroupID());
        BoServerDataListResponse response = null;
        // A null message means that not every segment of the group has arrived yet.
        if (null != completeMessage) {
            LoggingUtil.info(TAG, ".processServerDataListResponse() all segments from group id: " + segment.getGroupID() + " are received. Process message");
            response = deserializeJsonMessage(completeMessage.getMessage(), BoServerDataListResponse.class);
            response = insertServerDataList(response, messageID, true, segment.getGroupID());
        } else {
            LoggingUtil.info(TAG, ".processServerDataListResponse() message not generated for groupID: " + segment.getGroupID());
            // The segment was already stored by insertSegment, so the unprocessed message row is
            // deleted. The null return then becomes an empty result in
            // computeServerDataListResponseForLiveUpdate.
            UnprocessedMessageDao.getInstance().deleteById(messageID);
        }
        return response;
    }

    /**
     * Acknowledges a batch on the server-data-list request topic through a persisted publish;
     * every caller here passes the batch's correlation ID as offsetData, with code 0 and OK.
     */
    private void publishServerDataListResponse(String offsetData, int returnCode, String returnMessage) {
        Topic publishTopic = TopicFactory.getServerDataListTopic_Request();
        String body = NetworkUtils.getInstance().getBodyParamsForServerDataListResponse(offsetData, returnCode, returnMessage);
        PublishManager.getInstance().publishToTopicWithPersistence(publishTopic, body);
    }

    @Override
    protected Topic getResponseTopic() {
        return TopicFactory.getServerDataListTopic_Response();
    }

    @Override
    public void processIncomingMessage(final String msgPayload, final long messageID) {
        // The task ID comes from the message ID, e.g. message 42 gives a_p_m_42, so a message
        // already handled by a running task is not started twice.
        final String taskID = StrUtils.getString("a_p_m_", messageID);
        if (BluePostBoxTask.containsTask(taskID)) {
            LoggingUtil.info(TAG, "processIncomingMessage() already in progress for taskID " + taskID);
            return;
        }

        BluePostBoxTask<ServerDataListProcessingResponse> task = new BluePostBoxTask<>(taskID,
                new IBEServerDataListResponse() {
                    public ServerDataListProcessingResponse buildResponse() {
                        // Runs on the background executor: parse and insert first, then merge the
                        // inserted packets for the app.
                        BoServerDataListResponse parsedResponse = processServerDataListResponse(msgPayload, messageID, getResponseTopic().getName());
                        return computeServerDataListResponseForLiveUpdate(parsedResponse);
                    }

                    @Override
                    public Object executeInBackground() throws Exception {
                        return buildResponse();
                    }

                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse<ServerDataListProcessingResponse> response) {
                        // The stored message is deleted when the body reports no incomplete data,
                        // or when an error other than password-required occurred; an incomplete
                        // body or a password-required error keeps it for a later attempt.
                        if ((null != response.getBody() && !response.getBody().hasIncompleteProcessedData()) || (null != response.getError() && !BluePostBoxError.isPasswordRequiredError(response.getError()))) {
                            UnprocessedMessageDao.getInstance().deleteById(messageID);
                        }
                        if (null != response.getBody()) {
                            // Each part of the merged result goes to its own bridge callback; an
                            // empty result passes its default values.
                            BluePostBoxBridge.getInstance().onSyncSubmissionReceived(response.getBody().getReceivedSubmissions());
                            BluePostBoxBridge.getInstance().onNewMessageReceived(response.getBody().getReceivedMessages());
                            BluePostBoxBridge.getInstance().onSyncMedicalRecordsList(response.getBody().getMedicalRecordsLite());
                            BluePostBoxBridge.getInstance().onSyncMedicalAreaMap(response.getBody().getMedicalAreaMap());
                            BluePostBoxBridge.getInstance().onSyncPersonMap(response.getBody().getPersonMap());
                            BluePostBoxBridge.getInstance().onSyncInsurancePolicy(response.getBody().insurancePoliciesNeedsUpdate());
                            BluePostBoxBridge.getInstance().onSyncMedicalRecordDetail(response.getBody().getMedicalRecordsDetail());
                            BluePostBoxBridge.getInstance().dispatchBpbData(response.getBody().getCustomBpbData());
                        }
                        // Resumes the download in every case, including errors and incomplete
                        // batches.
                        ServerDataDownloadBridge.getInstance().resumeDownload();
                    }
                });
        // Runs on the SDK's own background executor instead of the caller's thread.
        task.executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
    }

    /**
     * Returns true; messageID in this class is the ID of a stored unprocessed message, which the
     * callbacks delete by that ID.
     */
    @Override
    protected boolean processIncomingMessagesViaUnprocessed() {
        return true;
    }
}
