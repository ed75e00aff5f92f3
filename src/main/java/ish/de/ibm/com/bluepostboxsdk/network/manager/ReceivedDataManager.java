/*
 * Handles what the client does with data it has received. It archives messages locally and asks
 * the server to archive them, requests attachment content, confirms receipt, answers downloaded
 * messages, and restores archived messages. Each request method builds a request object and calls
 * prepareRequestForSending before publishing it. The archive and confirm flows also subscribe to
 * their response topics. Local state lives in MessageRepository, AttachmentTable and
 * HistoryRepository. Archiving updates these tables before publishing. Attachment and restore
 * requests change local state only after the publish call returns without throwing.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.d.attachment.AttachmentTable;
import ish.de.ibm.com.bluepostboxsdk.database.history.HistoryRepository;
import ish.de.ibm.com.bluepostboxsdk.d.message.MessageRepository;
import ish.de.ibm.com.bluepostboxsdk.model.MessageStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.MessageToArchive;
import ish.de.ibm.com.bluepostboxsdk.network.base.BaseRequest;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoConfirmation;
import ish.de.ibm.com.bluepostboxsdk.network.requests.archiveData.ArchiveDataRequest;
import ish.de.ibm.com.bluepostboxsdk.network.requests.confirmData.ConfirmDataRequest;
import ish.de.ibm.com.bluepostboxsdk.network.requests.getAttachment.GetAttachmentRequest;
import ish.de.ibm.com.bluepostboxsdk.network.requests.restoreArchivedData.RestoreArchivedDataRequest;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.utils.AttachmentUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Manager used to manage received flow which include attachment and archive and many others.
 */
public class ReceivedDataManager extends BaseRequest {

    private static final String TAG = ReceivedDataManager.class.getSimpleName();
    /**
     * Lazily created singleton. It is guarded by the synchronized getInstance, so concurrent first
     * callers share one object.
     */
    private static ReceivedDataManager instance;

    /**
     * Gets the public instance.
     *
     * @return the instance
     */
    public static synchronized ReceivedDataManager getInstance() {
        if (instance == null) {
            instance = new ReceivedDataManager();
        }
        return instance;
    }

    /**
     * Updates corresponding message and archive table after archiving.
     *
     * @param boArchiveDataEntries the archived data entries.
     */
    private void updateArchiveData(List<MessageToArchive> boArchiveDataEntries) {

        // Null entries and entries whose message is not stored locally are skipped, so a partly
        // unknown list still updates the known messages.
        for (MessageToArchive item : boArchiveDataEntries) {

            if (item == null) {
                continue;
            }

            Message itemDB = MessageRepository.getInstance().findById(item.getId());
            if (itemDB == null) {
                continue;
            }

            // The stored attachment count is compared with the count listed in the entry to decide
            // whether the whole message is being archived.
            List<Attachment> attachments = AttachmentTable.getInstance().findByMessageId(item.getId());

            // When the entry lists attachments, only those are archived at first. The message is
            // archived only if the counts match. For example, with 3 stored and 2 listed, the 2
            // listed are archived and the message stays unarchived.
            if (!CollectionUtils.isNullOrEmpty(item.getAttachments())) {
                AttachmentUtils.archiveAttachments(item.getAttachments());

                if (attachments.size() == item.getAttachments().size()) {
                    MessageRepository.getInstance().archiveMessage(itemDB, true, DateUtils.getNowDateAsString());

                    // The history record uses the message id as a string for its correlation id,
                    // with action Archived and the current time in milliseconds.
                    MessageStatus status = new MessageStatus();
                    status.setCorrelationId(StrUtils.getString(itemDB.getId()));
                    status.setMessageAction(MessageStatus.HistoryStatus.Archived.toString());
                    status.setDate(System.currentTimeMillis());

                    HistoryRepository.getInstance().insertMessageStatus(status);
                }

            } else {
                // An entry with no listed attachments archives the whole message.
                MessageRepository.getInstance().archiveMessage(itemDB, true, DateUtils.getNowDateAsString());

                MessageStatus status = new MessageStatus();
                status.setCorrelationId(StrUtils.getString(itemDB.getId()));
                status.setMessageAction(MessageStatus.HistoryStatus.Archived.toString());
                status.setDate(System.currentTimeMillis());

                HistoryRepository.getInstance().insertMessageStatus(status);
            }

            // Every stored attachment of the message is archived only when the message itself
            // was marked archived above.
            if ((CollectionUtils.isNullOrEmpty(item.getAttachments())
                    || attachments.size() == item.getAttachments().size())
                    && !CollectionUtils.isNullOrEmpty(attachments)) {
                // In the full-archive case this passes all stored attachments, including the ones
                // already passed to archiveAttachments above.
                AttachmentUtils.archiveAttachments(attachments);
            }
        }
    }

    @Override
    protected Topic getTopic() {
        // No topic of its own; publishing goes through separate request objects and
        // PublishManager.
        return null;
    }

    /**
     * Responds to downloaded messages with their id and code.
     */
    public void publishSendDataResponse(String providerId, String clientId, String messageId, int errorCode, String correlationId) {
        Topic topic = TopicFactory.getSendDataTopic_Request();
        // The payload is built by NetworkUtils from the ids, error code and correlation id. It is
        // sent with persistence, and no response topic is subscribed.
        String payload = NetworkUtils.getInstance().getBodyParamsForSendDataResponseCall(providerId, clientId, messageId, errorCode, correlationId);
        PublishManager.getInstance().publishToTopicWithPersistence(topic, payload);
    }

    /**
     * Archives the given messages locally and requests archiving them on the server.
     *
     * @param boArchiveDataEntries the messages to archive.
     */
    public void requestArchiveData(List<MessageToArchive> boArchiveDataEntries) {
        // A null or empty list only logs and returns, so nothing is archived, subscribed or
        // published.
        if (boArchiveDataEntries == null || boArchiveDataEntries.size() == 0) {
            LoggingUtil.debug(TAG, ".archiveData() empty archive list");
            return;
        }

        // The local tables are updated before the request is sent, so the local archived state
        // does not wait for a server response.
        updateArchiveData(boArchiveDataEntries);

        ArchiveDataRequest request = new ArchiveDataRequest(boArchiveDataEntries);
        // The request is prepared before subscribing and publishing, matching the order used by
        // the other request methods.
        request.prepareRequestForSending();

        //Register to the topic
        MqttManager.getInstance().subscribeToTopic(TopicType.ArchiveDataResponse);

        //Send the request
        request.publishSilentlyAndPersist();

        LoggingUtil.debug(TAG, ".archiveData() success");
    }

    /**
     * Requests for attachment's encoded content.
     *
     * @param attachmentId the attachments id.
     * @throws MqttException if publishing the request fails.
     */
    public void requestAttachmentContent(int attachmentId) throws MqttException {
        Attachment attachment = AttachmentTable.getInstance().findWithContent(attachmentId);

        // The attachment's message id links to the message row that supplies the provider, client
        // and message ids for the request.
        Message messageDB = MessageRepository.getInstance().findById(attachment.getMessageID());
        // If the stored message lacks a client or provider id, the ids of the default registration
        // are copied into this in-memory message for the request. The message is not saved here.
        if (StrUtils.isNullOrEmpty(messageDB.getClientID()) || StrUtils.isNullOrEmpty(messageDB.getProviderID())) {
            messageDB.setClientID(RegistrationBridge.getInstance().fetchDefaultRegistration().getClientId());
            messageDB.setProviderID(RegistrationBridge.getInstance().fetchDefaultRegistration().getProviderId());
        }

        GetAttachmentRequest request = new GetAttachmentRequest(messageDB.getProviderID(), messageDB.getClientID(),
                messageDB.getMessageID(), attachment.getAttachmentId(), NetworkUtils.getInstance().generateCorrelationId());
        request.prepareRequestForSending();
        // If publishing throws MqttException, the attachment is not marked as restoring.
        request.publishAndPersist();

        // The restoring flag and timestamp are saved only after the request has been published.
        attachment.setRestoring(true);
        attachment.setRestoreDate(System.currentTimeMillis());
        AttachmentTable.getInstance().save(attachment);
    }

    /**
     * Sends a confirmation request to the server.
     *
     * @param boConfirmationEntries the boConfirmations.
     */
    public synchronized void requestConfirmData(List<BoConfirmation> boConfirmationEntries) {
        // The method is synchronized, so concurrent confirmations are subscribed and published one
        // at a time. An empty or null list returns early.
        if (CollectionUtils.isNullOrEmpty(boConfirmationEntries)) {
            LoggingUtil.debug(TAG, ".confirmData() empty confirmation list");
            return;
        }

        //Register to the topic
        MqttManager.getInstance().subscribeToTopic(TopicType.ConfirmDataResponse);

        //Construct request
        ConfirmDataRequest request = new ConfirmDataRequest(boConfirmationEntries);
        request.prepareRequestForSending();

        //Send the request
        request.publishSilentlyAndPersist();
    }

    /**
     * Requests to restore archived contents from the server.
     */
    public void requestRestoreArchivedData(Message message) throws MqttException {
        RestoreArchivedDataRequest request = new RestoreArchivedDataRequest(message);
        request.prepareRequestForSending();
        // If publishAndPersist throws, restoreFromArchive is not reached and the message stays
        // archived locally.
        request.publishAndPersist();

        MessageRepository.getInstance().restoreFromArchive(message);
    }

}
