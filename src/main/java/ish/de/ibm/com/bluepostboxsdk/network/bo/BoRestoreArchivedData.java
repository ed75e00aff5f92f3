/*
 * Request body for restoring archived data, built by the caller through setters and serialized by
 * Gson under the keys in the @SerializedName annotations. It names the target by message ID,
 * attachment ID, node ID and a numeric node type, together with the client, provider and
 * correlation IDs.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

public class BoRestoreArchivedData extends BoBaseRequestParams {

    @SerializedName("attachmentID")
    private String attachmentID;

    @SerializedName("clientID")
    private String clientID;

    @SerializedName("correlationID")
    private String correlationID;

    @SerializedName("messageID")
    private String messageID;

    @SerializedName("nodeID")
    private String nodeID;

    /**
     * nodeType is a primitive int, so it is sent as 0 when never set. An unset nodeID, messageID
     * or attachmentID stays null and, under Gson's default settings, is left out of the JSON.
     */
    @SerializedName("nodeType")
    private int nodeType;

    @SerializedName("providerID")
    private String providerID;

    /**
     * Passes null to the inherited setRequestType at construction, so a request type, if one is
     * needed, has to be set afterwards.
     */
    public BoRestoreArchivedData() {
        super.setRequestType(null);
    }

    public String getAttachmentID() {
        return attachmentID;
    }

    public String getClientID() {
        return clientID;
    }

    public String getCorrelationID() {
        return correlationID;
    }

    public String getMessageID() {
        return messageID;
    }

    public String getNodeID() {
        return nodeID;
    }

    public int getNodeType() {
        return nodeType;
    }

    public String getProviderID() {
        return providerID;
    }

    public void setAttachmentID(String attachmentID) {
        this.attachmentID = attachmentID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }
}
