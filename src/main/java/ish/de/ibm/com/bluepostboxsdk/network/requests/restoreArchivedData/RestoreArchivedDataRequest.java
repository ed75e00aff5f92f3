/*
 * Asks the server to restore archived content, either one message by its ID or one node by ID and
 * type. Each constructor fixes which of the two cases applies and generates a correlation ID once.
 * buildRequest copies provider, client and correlation ID into the message and adds the target
 * fields. validateRequest then walks the same branches: it requires the target fields for the
 * chosen case and rejects a request that names neither.
 */
package ish.de.ibm.com.bluepostboxsdk.network.requests.restoreArchivedData;

import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.network.base.StandardRequestWithRetryPersistence;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRestoreArchivedData;
import ish.de.ibm.com.bluepostboxsdk.network.manager.NetworkUtils;
import ish.de.ibm.com.bluepostboxsdk.network.topics.Topic;
import ish.de.ibm.com.bluepostboxsdk.network.topics.TopicFactory;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class RestoreArchivedDataRequest extends StandardRequestWithRetryPersistence<BoRestoreArchivedData> {

    public static final String TAG = RestoreArchivedDataRequest.class.getSimpleName();
    /**
     * The message-based constructor sets only messageToRestore, and the node-based constructor
     * sets only nodeID and nodeType.
     */
    private Message messageToRestore;
    private String correlationID;
    private String nodeID;
    private int nodeType;

    public RestoreArchivedDataRequest(Message messageToRestore) {
        super(new BoRestoreArchivedData());
        this.messageToRestore = messageToRestore;
        // The ID is generated once per instance, so every call to getCorrelationID returns the
        // same value.
        this.correlationID = NetworkUtils.getInstance().generateCorrelationId();
    }

    public RestoreArchivedDataRequest(String nodeID, int nodeType) {
        super(new BoRestoreArchivedData());
        this.nodeID = nodeID;
        this.nodeType = nodeType;
        this.correlationID = NetworkUtils.getInstance().generateCorrelationId();
    }

    @Override
    protected BoRestoreArchivedData buildRequest() {
        this.boRequest.setProviderID(this.getProviderID());
        this.boRequest.setClientID(this.getClientID());
        this.boRequest.setCorrelationID(this.getCorrelationID());

        // A message takes precedence over a node, and a node counts only when nodeID is non-empty;
        // if neither holds, only the common fields are set and validateRequest throws.
        if(this.messageToRestore != null) {
            this.boRequest.setMessageID(this.messageToRestore.getMessageID());
        } else if(!StrUtils.isNullOrEmpty(nodeID)) {
            this.boRequest.setNodeID(this.nodeID);
            this.boRequest.setNodeType(this.nodeType);
        }

        return this.boRequest;
    }

    @Override
    protected void validateRequest() throws BluePostBoxError {
        this.validateMandatoryField(this.boRequest.getSdkVersion());
        this.validateMandatoryField(this.boRequest.getAppVersion());
        this.validateMandatoryField(this.boRequest.getApiKey());
        this.validateMandatoryField(this.boRequest.getAppIdentifier());
        this.validateMandatoryField(this.boRequest.getLanguage());
        this.validateMandatoryField(this.boRequest.getCorrelationID());
        this.validateMandatoryField(this.boRequest.getProviderID());
        this.validateMandatoryField(this.boRequest.getClientID());

        if(this.messageToRestore != null) {
            this.validateMandatoryField(this.boRequest.getMessageID());
        } else if(!StrUtils.isNullOrEmpty(nodeID)) {
            this.validateMandatoryField(this.boRequest.getNodeID());
            this.validateMandatoryField(this.boRequest.getNodeType());
        } else {
            // Reached, for example, through the node constructor with a null or empty nodeID.
            throw BluePostBoxError.illegalArgumentException("Invalid RestoreArchivedDataRequest");
        }
    }

    @Override
    protected Topic getTopic() {
        return TopicFactory.getRestoreArchivedDataTopic_Request();
    }

    @Override
    protected String getCorrelationID() {
        return this.correlationID;
    }

    @Override
    protected String getClientID() {
        // Each call reads the default registration again rather than keeping a copy, so client and
        // provider reflect the registration current at build time.
        return RegistrationBridge.getInstance().fetchDefaultRegistration().getClientId();
    }

    @Override
    protected String getProviderID() {
        return RegistrationBridge.getInstance().fetchDefaultRegistration().getProviderId();
    }
}
