/*
 * Holds one sync entry for a message, attachment or node: read, archived and deleted flags with
 * their dates, identifying IDs and a view selector. Gson maps the annotated fields to their JSON
 * keys. The two lists messagesToSync and attachmentsToSync carry no annotation and are set through
 * setters. BoSyncDataFromServer.applyPhotoTransformation reads messagesToSync from an instance
 * held as its syncData to find submissions to load.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

import java.io.Serializable;
import java.util.List;

public class BoSyncData implements Serializable {
    // **************************************************
    // Private Instance Properties
    // **************************************************
    // -------------------------------------------------------
    @SerializedName("archived")
    private Boolean archived;
    // -------------------------------------------------------
    @SerializedName("archivedDate")
    private String archivedDate;
    // -------------------------------------------------------
    @SerializedName("attachmentID")
    private String attachmentID;
    // -------------------------------------------------------
    private List<Attachment> attachmentsToSync;
    // -------------------------------------------------------
    @SerializedName("clientID")
    private String clientID;
    // -------------------------------------------------------
    @SerializedName("deleted")
    private Boolean deleted;
    // -------------------------------------------------------
    @SerializedName("deletedViewSelector")
    private int deletedViewSelector;
    // -------------------------------------------------------
    @SerializedName("messageID")
    private String messageID;
    // -------------------------------------------------------
    private List<Message> messagesToSync;
    // -------------------------------------------------------
    @SerializedName("nodeID")
    private String nodeID;
    // -------------------------------------------------------
    @SerializedName("nodeType")
    private int nodeType;
    // -------------------------------------------------------
    @SerializedName("providerID")
    private String providerID;
    // -------------------------------------------------------
    @SerializedName("read")
    private Boolean read;
    // -------------------------------------------------------
    @SerializedName("readDate")
    private String readDate;
    // -------------------------------------------------------

    // **************************************************
    // Public Instance Methods
    // **************************************************
    // -------------------------------------------------------
    public String getArchivedDate() {
        return archivedDate;
    }

    public String getAttachmentID() {
        return attachmentID;
    }

    /**
     * Returns attachmentsToSync, which setAttachmentsToSync fills; the getter name differs from
     * both the field and the setter.
     */
    public List<Attachment> getAttachmentList() {
        return attachmentsToSync;
    }

    public String getClientID() {
        return clientID;
    }

    /**
     * Primitive, so it reads as 0 when the key is absent from the JSON.
     */
    public int getDeletedViewSelector() {
        return deletedViewSelector;
    }

    public String getMessageID() {
        return messageID;
    }

    /**
     * Null until setMessagesToSync runs; applyPhotoTransformation treats null and empty alike and
     * returns early.
     */
    public List<Message> getMessagesToSync() {
        return messagesToSync;
    }

    public String getNodeID() {
        return nodeID;
    }

    /**
     * Also primitive; a missing nodeType reads as 0.
     */
    public int getNodeType() {
        return nodeType;
    }

    public String getProviderID() {
        return providerID;
    }

    /**
     * Date strings are kept as received and are not parsed here.
     */
    public String getReadDate() {
        return readDate;
    }

    /**
     * Boxed Boolean: returns null when the JSON had no archived value, so unboxing the result
     * directly can throw NullPointerException.
     */
    public Boolean isArchived() {
        return archived;
    }

    /**
     * Null-safe, unlike isArchived and isRead: an absent deleted value counts as false.
     */
    public boolean isDeleted() {
        return deleted != null && deleted;
    }

    /**
     * May return null like isArchived; read and readDate have no setters here, so their values
     * only come from deserialization.
     */
    public Boolean isRead() {
        return read;
    }

    public void setArchived(Boolean archived) {
        this.archived = archived;
    }

    public void setArchivedDate(String archivedDate) {
        this.archivedDate = archivedDate;
    }

    public void setAttachmentID(String attachmentID) {
        this.attachmentID = attachmentID;
    }

    public void setAttachmentsToSync(List<Attachment> attachmentsToSync) {
        this.attachmentsToSync = attachmentsToSync;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    /**
     * Accepts null, which isDeleted then reports as false.
     */
    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setDeletedViewSelector(int deletedViewSelector) {
        this.deletedViewSelector = deletedViewSelector;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public void setMessagesToSync(List<Message> messagesToSync) {
        this.messagesToSync = messagesToSync;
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
