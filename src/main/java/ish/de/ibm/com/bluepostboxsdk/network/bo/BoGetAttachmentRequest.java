/*
 * Builds a request for one attachment, identified by provider, client, message and attachment IDs
 * plus a correlation ID, all passed to the constructor.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

public class BoGetAttachmentRequest extends BoBaseRequestParams {

    /**
     * The fields are protected rather than private, so subclasses and classes in this package can
     * read or change them directly without the setters.
     */
    @SerializedName("attachmentID")
    protected String attachmentID;

    @SerializedName("clientID")
    protected String clientID;

    @SerializedName("correlationID")
    protected String correlationID;

    @SerializedName("messageID")
    protected String messageID;

    @SerializedName("providerID")
    protected String providerID;

    /**
     * The parameter order is provider, client, message, attachment, correlation; all are Strings,
     * so swapping two of them still compiles. clientID has no setter, so outside this package and
     * its subclasses the constructor is the only way to set it.
     */
    public BoGetAttachmentRequest(String providerID, String clientID, String messageID, String attachmentID, String correlationID) {
        super();

        this.providerID = providerID;
        this.clientID = clientID;
        this.messageID = messageID;
        this.attachmentID = attachmentID;
        this.correlationID = correlationID;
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

    public String getProviderID() {
        return providerID;
    }

    public void setAttachmentID(String attachmentID) {
        this.attachmentID = attachmentID;
    }

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

}
