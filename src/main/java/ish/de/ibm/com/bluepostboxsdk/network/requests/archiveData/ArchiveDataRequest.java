/*
 * Builds an archive request from either a list of messages or a list of nodes, chosen by which
 * constructor is used. The correlation ID is generated once per instance. buildRequest turns the
 * chosen list into BoArchiveData entries on the shared boRequest, and validateRequest checks the
 * common request fields and then every entry.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.archiveData;

import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.d.message.MessageRepository;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.MessageToArchive;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.network.base.StandardRequestWithRetryPersistence;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoArchiveData;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoArchiveDataRequest;
import ish.de.ibm.com.bluepostboxsdk.network.manager.NetworkUtils;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Only one of the two lists is set by each constructor; the other stays null, and buildRequest and
 * validateRequest both branch on that.
 */
public class ArchiveDataRequest extends StandardRequestWithRetryPersistence<BoArchiveDataRequest> {

    public static final String TAG = ArchiveDataRequest.class.getSimpleName();
    /**
     * Fixed at construction, so every build of this instance carries the same ID.
     */
    private String correlationID;
    private List<MessageToArchive> messagesToArchive;
    private List<Node> nodesToArchive;


    public ArchiveDataRequest(List<MessageToArchive> messagesToArchive) {
        super(new BoArchiveDataRequest());
        this.messagesToArchive = messagesToArchive;
        this.correlationID = NetworkUtils.getInstance().generateCorrelationId();
    }

    /**
     * The parameter is an ArrayList, so a caller holding a plain List of nodes must pass an
     * ArrayList to reach this constructor.
     */
    public ArchiveDataRequest(ArrayList<Node> nodesToArchive) {
        super(new BoArchiveDataRequest());
        this.nodesToArchive = nodesToArchive;
        this.correlationID = NetworkUtils.getInstance().generateCorrelationId();
    }


    /**
     * Adds one entry per node, taking the provider and client IDs from the default registration
     * rather than from the node. Only node ID and type come from the node itself.
     */
    private void addAddArchiveSubmissionsToRequest() {
        for (Node node : nodesToArchive) {
            BoArchiveData boArchiveData = new BoArchiveData();
            boArchiveData.setProviderID(RegistrationBridge.getInstance().fetchDefaultRegistration().getProviderId());
            boArchiveData.setClientID(RegistrationBridge.getInstance().fetchDefaultRegistration().getClientId());
            boArchiveData.setNodeID(node.getNodeID());
            boArchiveData.setNodeType(node.getNodeType());
            boRequest.addArchiveData(boArchiveData);
        }

    }

    /**
     * Looks up each message by ID and silently skips any not found. A message with attachments
     * yields one entry per attachment; without them it yields one entry with no attachment ID.
     * Example: two found messages, the first with 3 attachments and the second with none, give 4
     * entries. If no message is found, the archive data stays empty.
     */
    private void addBoArchiveDataToRequest() {
        for (MessageToArchive messageToArchive : messagesToArchive) {
            Message messageTobeArchived = MessageRepository.getInstance().findById(messageToArchive.getId());
            if (messageTobeArchived == null) {
                continue;
            }
            if (!CollectionUtils.isNullOrEmpty(messageToArchive.getAttachments())) {
                for (Attachment attachment : messageToArchive.getAttachments()) {
                    BoArchiveData boArchiveData = new BoArchiveData();
                    boArchiveData.setProviderID(messageTobeArchived.getProviderID());
                    boArchiveData.setMessageID(messageTobeArchived.getMessageID());
                    boArchiveData.setAttachmentID(attachment.getAttachmentId());
                    boArchiveData.setClientID(messageTobeArchived.getClientID());
                    boRequest.addArchiveData(boArchiveData);
                }
            } else {
                BoArchiveData boArchiveData = new BoArchiveData();
                boArchiveData.setProviderID(messageTobeArchived.getProviderID());
                boArchiveData.setMessageID(messageTobeArchived.getMessageID());
                boArchiveData.setClientID(messageTobeArchived.getClientID());
                boRequest.addArchiveData(boArchiveData);
            }
        }
    }

    @Override
    protected BoArchiveDataRequest buildRequest() {
        // The correlation ID is set before the entries are added.
        boRequest.setCorrelationID(getCorrelationID());
        if (messagesToArchive != null) {
            addBoArchiveDataToRequest();
        }
        if (nodesToArchive != null) {
            addAddArchiveSubmissionsToRequest();
        }
        return boRequest;
    }

    @Override
    protected String getProviderID() {
        // Provider and client IDs are left null at request level because each archive entry
        // carries its own.
        return null;
    }

    @Override
    protected Topic getTopic() {
        return TopicFactory.getArchiveTopic_Request();
    }


    @Override
    protected String getCorrelationID() {
        return this.correlationID;
    }

    @Override
    protected void validateRequest() throws BluePostBoxError {
        validateMandatoryField(boRequest.getSdkVersion());
        validateMandatoryField(boRequest.getAppVersion());
        validateMandatoryField(boRequest.getCorrelationID());
        validateMandatoryField(boRequest.getApiKey());
        validateRequestType(boRequest.getRequestType());
        validateMandatoryField(boRequest.getAppIdentifier());
        validateMandatoryField(boRequest.getLanguage());
        validateMandatoryField(boRequest.getArchiveData().size());
        // Rejects the request when both lists are null or empty; this runs after the base-field
        // checks.
        if (CollectionUtils.isNullOrEmpty(nodesToArchive) && CollectionUtils.isNullOrEmpty(messagesToArchive)) {
            throw BluePostBoxError.illegalArgumentException("Invalid ArchiveDataRequest");
        }
        for (BoArchiveData archiveData : boRequest.getArchiveData()) {
            validateMandatoryField(archiveData.getProviderID());
            // Since only one list is set, the message-ID rule or the node rules apply to every
            // entry. A message list checks message IDs, and a node list checks node ID and type.
            if (!CollectionUtils.isNullOrEmpty(messagesToArchive)) {
                validateMandatoryField(archiveData.getMessageID());
            }
            if (!CollectionUtils.isNullOrEmpty(nodesToArchive)) {
                validateMandatoryField(archiveData.getNodeID());
                validateMandatoryField(archiveData.getNodeType());
            }
            validateMandatoryField(archiveData.getClientID());
        }
    }

    @Override
    protected String getClientID() {
        return null;
    }
}
