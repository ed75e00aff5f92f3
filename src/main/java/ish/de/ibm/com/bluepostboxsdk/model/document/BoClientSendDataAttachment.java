package ish.de.ibm.com.bluepostboxsdk.model.document;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * POJO Class mapping a client attachment ID to its server attachment ID
 */
public class BoClientSendDataAttachment implements Serializable {

    /**
     * Only deserialization fills these fields, as the class has no setters.
     */
    @SerializedName("attachmentID")
    private String attachmentID;

    @SerializedName("serverAttachmentID")
    private String serverAttachmentID;


    public String getAttachmentID() {
        return attachmentID;
    }

    public String getServerAttachmentID() {
        return serverAttachmentID;
    }
}
