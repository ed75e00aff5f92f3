package ish.de.ibm.com.bluepostboxsdk.model.document;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * POJO Class mapping a client message ID to its server message ID along with its attachments
 */
public class BoClientSendDataMessage implements Serializable {
    /**
     * Both IDs stay strings as they appear in the JSON.
     */
    @SerializedName("messageID")
    private String messageID;

    @SerializedName("serverMessageID")
    private String serverMessageID;

    /**
     * Stays null when the JSON has no attachments key, so check before iterating.
     */
    @SerializedName("attachments")
    private List<BoClientSendDataAttachment> attachments;

    public List<BoClientSendDataAttachment> getAttachments() {
        return attachments;
    }

    public String getMessageID() {
        return messageID;
    }

    public String getServerMessageID() {
        return serverMessageID;
    }
}
