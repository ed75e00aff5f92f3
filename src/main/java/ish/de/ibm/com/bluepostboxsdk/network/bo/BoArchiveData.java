package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper used for passing the archive requests encapsulated within the archive data request.
 */
public class BoArchiveData {

    //region variables
    @SerializedName("providerID")
    private String providerID;
    /**
     * Element of the archiveList in BoArchiveDataRequest. It does not extend BoBaseRequestParams,
     * so no app, device or version fields are added per entry.
     */
    @SerializedName("attachmentID")
    private String attachmentID;
    /**
     * nodeType is a primitive int. If it is never set it is serialized as 0, and it is always
     * present in the JSON.
     */
    @SerializedName("nodeType")
    private int nodeType;
    @SerializedName("nodeID")
    private String nodeID;
    @SerializedName("clientID")
    private String clientID;
    @SerializedName("messageID")
    private String messageID;

    //endregion

    //region Getters

    /**
     * @return the value of attachmentID value of message
     */
    public String getAttachmentID() {
        return attachmentID;
    }

    /**
     * @return the  value of clientID value of message
     */
    public String getClientID() {
        return clientID;
    }

    /**
     * @return messageID the value of messageID value of message
     */
    public String getMessageID() {
        return messageID;
    }

    /**
     * @return nodeID the value of nodeID value of message
     */
    public String getNodeID() {
        return nodeID;
    }

    /**
     * @return nodeType the value of nodeType value of message
     */
    public int getNodeType() {
        return nodeType;
    }

    /**
     * @return the value of providerID value of message
     */
    public String getProviderID() {
        return providerID;
    }

    /**
     * @param attachmentID the value of attachmentID value of message
     */
    public void setAttachmentID(String attachmentID) {
        this.attachmentID = attachmentID;
    }

    /**
     * @param clientID the value of clientID value of message
     */
    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    /**
     * @param messageID the value of messageID value of message
     */
    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    /**
     * @param nodeID the value of nodeID value of message
     */
    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    /**
     * @param nodeType the value of nodeType value of message
     */
    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    /**
     * @param providerID the value of providerID value of message
     */
    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    //endregion
}
