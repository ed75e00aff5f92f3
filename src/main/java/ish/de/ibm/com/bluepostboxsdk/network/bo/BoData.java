/*
 * Identifies one item to delete by provider and client, with optional message, attachment and node
 * fields, and is the element type of BoDeleteDataRequest's deleteList. The constructor fills
 * providerID and clientID through their setters, and every other field stays null or 0 until it is
 * set. Node, parent node and root node each come as an ID string paired with an int type. The int
 * types are sent as 0 when never set, so an unset type and type 0 look the same in the JSON.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BoData implements Serializable {

    @SerializedName("attachmentID")
    private String attachmentID;

    @SerializedName("clientID")
    private String clientID;

    @SerializedName("messageID")
    private String messageID;

    @SerializedName("nodeID")
    private String nodeID;

    @SerializedName("nodeType")
    private int nodeType;

    @SerializedName("parentNodeID")
    private String parentNodeID;

    @SerializedName("parentNodeType")
    private int parentNodeType;

    @SerializedName("providerID")
    private String providerID;

    @SerializedName("rootNodeID")
    private String rootNodeID;

    @SerializedName("rootNodeType")
    private int rootNodeType;

    /**
     * Reachable only through setDeletedViewSelector, and like the other int fields it is sent as 0
     * unless set.
     */
    @SerializedName("deletedViewSelector")
    private int deletedViewSelector;

    /**
     * There is no no-argument constructor, so each BoData starts with a provider and a client;
     * either one can still be null if null is passed, because the setters do not check.
     */
    public BoData(String providerID, String clientID) {
        super();
        setProviderID(providerID);
        setClientID(clientID);
    }

    public String getAttachmentID() {
        return attachmentID;
    }

    public String getClientID() {
        return clientID;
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

    public String getParentNodeID() {
        return parentNodeID;
    }

    public int getParentNodeType() {
        return parentNodeType;
    }

    public String getProviderID() {
        return providerID;
    }

    public String getRootNodeID() {
        return rootNodeID;
    }

    public int getRootNodeType() {
        return rootNodeType;
    }

    public void setAttachmentID(String attachmentID) {
        this.attachmentID = attachmentID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setDeletedViewSelector(int deletedViewSelector) {
        this.deletedViewSelector = deletedViewSelector;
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

    public void setParentNodeID(String parentNodeID) {
        this.parentNodeID = parentNodeID;
    }

    public void setParentNodeType(int parentNodeType) {
        this.parentNodeType = parentNodeType;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public void setRootNodeID(String rootNodeID) {
        this.rootNodeID = rootNodeID;
    }

    public void setRootNodeType(int rootNodeType) {
        this.rootNodeType = rootNodeType;
    }

}
