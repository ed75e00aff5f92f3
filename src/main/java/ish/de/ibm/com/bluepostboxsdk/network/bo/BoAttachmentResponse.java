package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Photo;

import java.io.Serializable;

/**
 * Response to an attachment fetch. It carries the attachment, its read and archived flags, its
 * identifiers and its key material as strings.
 */
public class BoAttachmentResponse extends BoBaseResponse implements Serializable {

    //region Variables

    @SerializedName("attachment")
    private Attachment attachment;

    /**
     * Primitive booleans default to false when the key is missing from the JSON.
     */
    @SerializedName("read")
    private boolean read;

    @SerializedName("archived")
    private boolean archived;

    @SerializedName("providerID")
    private String providerID;

    @SerializedName("clientID")
    private String clientID;

    @SerializedName("messageID")
    private String messageID;

    @SerializedName("correlationID")
    private String correlationID;

    @SerializedName("encryptionPublicKeyHash")
    private String encryptionPublicKeyHash;

    /**
     * Kept in its received string form; nothing here decodes it.
     */
    @SerializedName("sessionKey")
    private String sessionKey;

    //endregion

    //region Getters

    /**
     * @return attachment the value of message
     */
    public Attachment getAttachment() {
        return attachment;
    }

    /**
     * @return clientId the value of message
     */
    public String getClientID() {
        return clientID;
    }

    /**
     * @return correlationID the value of message
     */
    public String getCorrelationID() {
        return correlationID;
    }

    /**
     * @return encryptionPublicKeyHash value of message
     */
    public String getEncryptionPublicKeyHash() {
        return encryptionPublicKeyHash;
    }

    /**
     * @return messageID value of message
     */
    public String getMessageID() {
        return messageID;
    }

    /**
     * @return providerID value of message
     */
    public String getProviderID() {
        return providerID;
    }

    /**
     * @return sessionKey value of message
     */
    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * @return archived value of message
     */
    public boolean isArchived() {
        return archived;
    }

    /**
     * @return read value of message
     */
    public boolean isRead() {
        return read;
    }


    //endregion

    //region public classes

    /**
     * This class is a wrapper used for returning a successfully retrieved attachment along with the corresponding
     * Photo instance.
     */
    public static class ProcessAttachmentResponse {

        // region Variables
        private Attachment receivedAttachment;
        /**
         * This holder is not mapped by Gson. The constructor stores the given attachment and photo
         * without any null check.
         */
        private Photo receivedPhoto;
        //endregion

        //region public methods

        /**
         * Constructor.
         * @param currentAttachment value for the received attachment
         * @param currentPhoto value for the received photo
         */
        public ProcessAttachmentResponse (Attachment currentAttachment, Photo currentPhoto) {
            receivedAttachment = currentAttachment;
            receivedPhoto = currentPhoto;
        }

        // endregion

        // region Getters

        /**
         * @return receivedAttachment the value of receivedAttachment value
         */
        public Attachment getReceivedAttachment() {
            return receivedAttachment;
        }

        /**
         * @return receivedPhoto the value of receivedPhoto value
         */
        public Photo getReceivedPhoto() {
            return receivedPhoto;
        }

        // endregion
    }
    //endregion
}
