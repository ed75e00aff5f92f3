package ish.de.ibm.com.bluepostboxsdk.network.requests.deleteData;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.network.base.StandardRequestWithRetryPersistence;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoData;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoDeleteDataRequest;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.NetworkUtils;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicType;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Request class for the DeleteData request.
 * This implementation builds a {@link BoDeleteDataRequest} for all the different cases:
 * <p>
 * 1. only messages are given.
 * 2. only nodes are given.
 * 3. both nodes and messages are given.
 * In {@link #addDataToRequest()} the {@link #messages} and the {@link #nodes} are processed and added to the {@link BoDeleteDataRequest}.
 * <p/>
 * The build of the objects is done in {@link #buildRequest()}.
 * This class extends {@link StandardRequestWithRetryPersistence}.
 */
public class DeleteDataRequestHandler extends StandardRequestWithRetryPersistence<BoDeleteDataRequest> {

    /**
     * Correlation Id of the this request object.
     */
    private String correlationID;

    /**
     * List of nodes to be deleted
     */
    private List<Node> nodes;

    /**
     * List of messages to be deleted
     */
    private List<Message> messages;

    /**
     * Every other constructor chains here, so each instance gets exactly one generated correlation
     * ID.
     */
    public DeleteDataRequestHandler() {
        super(new BoDeleteDataRequest());
        this.correlationID = NetworkUtils.getInstance().generateCorrelationId();
    }

    /**
     * Creates a request for deleting nodes.
     *
     * @param nodes the nodes to delete
     */
    public DeleteDataRequestHandler(List<Node> nodes) {
        this();
        this.nodes = nodes;
    }

    /**
     * Creates a request for deleting messages.
     *
     * @param messages the messages to delete
     */
    public DeleteDataRequestHandler(Set<Message> messages) {
        this();
        // The set is copied into a list, so the request order follows the set's iteration order. A
        // null set throws NullPointerException here.
        this.messages = new ArrayList<Message>(messages);
    }

    /**
     * Creates a request for deleting nodes and messages.
     *
     * @param nodes    the nodes to delete
     * @param messages the messages to delete
     */
    public DeleteDataRequestHandler(List<Node> nodes, List<Message> messages) {
        this();
        this.nodes = nodes;
        this.messages = messages;
    }

    /**
     * Adds all the data to the {@link BoDeleteDataRequest}
     */
    private void addDataToRequest() {

        // This error is thrown from buildRequest without a throws clause, so BluePostBoxError must
        // be unchecked. One non-empty list is enough to continue.
        if (CollectionUtils.isNullOrEmpty(messages) && CollectionUtils.isNullOrEmpty(nodes)) {
            throw BluePostBoxError.illegalArgumentException("There is no data to be deleted.");
        }
        // Messages are added before nodes, so the data list always holds all messages first. A
        // null list is skipped, while an empty one adds nothing.
        if (messages != null) {
            for (Message message : messages) {
                boRequest.getData().add(getData(message));
            }
        }

        if (nodes != null) {
            for (Node node : nodes) {
                // For root nodes, the parent and root IDs are cleared on the caller's own Node
                // objects, not on a copy, before mapping.
                if (node.isRoot()) {
                    node.setParentNodeID(null);
                    node.setRootNodeID(null);
                }
                boRequest.getData().add(getData(node));
            }
        }
    }

    /**
     * Map from business {@link Message} to the  {@link BoData}
     *
     * @return {@link BoData}
     */
    private BoData getData(Message message) {
        // A missing field throws in the middle of the loop, leaving the items already mapped in
        // boRequest's data.
        validateMandatoryField(message.getProviderID());
        validateMandatoryField(message.getClientID());
        validateMandatoryField(message.getMessageID());
        BoData data = new BoData(message.getProviderID(), message.getClientID());
        data.setMessageID(message.getMessageID());
        data.setDeletedViewSelector(message.getDeletedViewSelector());
        return data;
    }

    /**
     * Map from business {@link Node} to the {@link BoData}
     *
     * @return {@link BoData}
     */
    private BoData getData(Node node) {
        validateMandatoryField(node.getProviderID());
        validateMandatoryField(node.getClientID());
        validateMandatoryField(node.getNodeID());
        validateMandatoryField(node.getNodeType());
        BoData data = new BoData(node.getProviderID(), node.getClientID());
        data.setNodeID(node.getNodeID());
        data.setNodeType(node.getNodeType());
        data.setParentNodeID(node.getParentNodeID());
        data.setParentNodeType(node.getParentNodeType());
        data.setRootNodeID(node.getRootNodeID());
        data.setRootNodeType(node.getRootNodeType());
        data.setDeletedViewSelector(node.getDeletedViewSelector());
        return data;
    }

    @Override
    protected BoDeleteDataRequest buildRequest() {
        boRequest.setCorrelationID(getCorrelationID());
        addDataToRequest();
        return boRequest;
    }

    /**
     * Not used for this request.
     *
     * @return null
     */
    @Override
    protected String getClientID() {
        return null;
    }

    @Override
    protected String getCorrelationID() {
        return correlationID;
    }

    /**
     * Not used for this request.
     *
     * @return null
     */
    @Override
    protected String getProviderID() {
        return null;
    }

    @Override
    protected Topic getTopic() {
        return TopicFactory.getDeleteDataTopic_Request();
    }

    @Override
    public boolean publishToTopic() throws MqttException {
        // The response topic is subscribed before the request is published, so a reply that comes
        // back quickly has a subscription to arrive on.
        MqttManager.getInstance().subscribeToTopic(TopicType.DeleteDataResponse);
        return super.publishToTopic();
    }


    /**
     * Validates {@link #boRequest} mandatory fields.
     *
     * @throws BluePostBoxError if a mandatory field is missing
     */
    @Override
    protected void validateRequest() throws BluePostBoxError {
        validateMandatoryField(boRequest.getCorrelationID());
        validateMandatoryField(boRequest.getSdkVersion());
        validateMandatoryField(boRequest.getAppVersion());
        validateMandatoryField(boRequest.getApiKey());
        validateMandatoryField(boRequest.getLanguage());
        validateMandatoryField(boRequest.getAppIdentifier());
        // This checks the number of data entries, which addDataToRequest has already made
        // non-empty.
        validateMandatoryField(boRequest.getData().size());
    }

}
