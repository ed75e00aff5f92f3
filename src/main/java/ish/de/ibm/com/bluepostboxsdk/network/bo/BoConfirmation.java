/*
 * Describes the read and received state of one message or attachment for a provider and client, as
 * a Gson-mapped object that BoConfirmDataRequest collects in its confirmations list. Each field
 * maps to the JSON key in its SerializedName annotation. The two flags are primitive booleans and
 * returnCode is a primitive int, so they are sent as false or 0 when unset. The dates are plain
 * strings that this class neither parses nor checks.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

public class BoConfirmation {

    @SerializedName("attachmentID")
    private String attachmentID;

    @SerializedName("clientID")
    private String clientID;

    @SerializedName("messageID")
    private String messageID;

    @SerializedName("providerID")
    private String providerID;

    @SerializedName("read")
    private boolean read;

    @SerializedName("readDate")
    private String readDate;

    @SerializedName("received")
    private boolean received;

    @SerializedName("receivedDate")
    private String receivedDate;

    @SerializedName("returnCode")
    private int returnCode;

    @SerializedName("returnMessage")
    private String returnMessage;

    public String getAttachmentID() {
        return attachmentID;
    }

    public String getClientID() {
        return clientID;
    }

    /**
     * Boxes the primitive field, so the result is never null even though the return type allows
     * it.
     */
    public Boolean getIsRead() {
        return read;
    }

    public boolean getIsReceived() {
        return received;
    }

    public String getMessageID() {
        return messageID;
    }

    public String getProviderID() {
        return providerID;
    }

    public String getReadDate() {
        return readDate;
    }

    public String getReceivedDate() {
        return receivedDate;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public void setAttachmentID(String attachmentID) {
        this.attachmentID = attachmentID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    /**
     * The Boolean argument is unboxed into a primitive field, so passing null throws
     * NullPointerException.
     */
    public void setIsRead(Boolean read) {
        this.read = read;
    }

    public void setIsReceived(boolean received) {
        this.received = received;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public void setReadDate(String readDate) {
        this.readDate = readDate;
    }

    public void setReceivedDate(String receivedDate) {
        this.receivedDate = receivedDate;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }

}
