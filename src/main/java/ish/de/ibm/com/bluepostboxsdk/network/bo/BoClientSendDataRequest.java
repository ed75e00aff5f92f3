/*
 * Carries the body of a client send-data call as a Gson-mapped object built on
 * BoBaseRequestParams, and each field is written under the JSON key named in its SerializedName
 * annotation. Callers fill it through the setters, or by adding to the three lists in place,
 * because the getters hand back the live list objects rather than copies. Nothing here checks that
 * any field is set before the request is sent.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;

import java.util.ArrayList;
import java.util.List;

public class BoClientSendDataRequest extends BoBaseRequestParams {

    /**
     * Starts as an empty list, so getAdditionalInfos().add(...) works on a fresh request without
     * calling the setter first; the same holds for messages and nodes.
     */
    @SerializedName("additionalInfos")
    private List<AdditionalInfo> additionalInfos = new ArrayList<AdditionalInfo>();

    @SerializedName("clientID")
    private String clientID;

    @SerializedName("clientSessionKey")
    private String clientSessionKey;

    @SerializedName("correlationID")
    private String correlationID;

    @SerializedName("encryptionPublicKeyHash")
    private String encryptionPublicKeyHash;

    @SerializedName("messages")
    private List<Message> messages = new ArrayList<Message>();

    @SerializedName("nodes")
    private List<Node> nodes = new ArrayList<Node>();

    @SerializedName("providerID")
    private String providerID;

    @SerializedName("receiver")
    private BoClientSendDataAddress receiver;

    /**
     * Boxed Integer rather than int, so it stays null when never set instead of defaulting to 0.
     */
    @SerializedName("sendLogic")
    private Integer sendLogic;

    /**
     * Held as a plain string that this class neither parses nor formats.
     */
    @SerializedName("sentDate")
    private String sentDate;

    public List<AdditionalInfo> getAdditionalInfos() {
        return additionalInfos;
    }

    public String getClientID() {
        return clientID;
    }

    public String getClientSessionKey() {
        return clientSessionKey;
    }

    public String getCorrelationID() {
        return correlationID;
    }

    public String getEncryptionPublicKeyHash() {
        return encryptionPublicKeyHash;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public List<Node> getNodes() {
        return nodes;
    }

    public String getProviderID() {
        return providerID;
    }

    public BoClientSendDataAddress getReceiver() {
        return receiver;
    }

    public Integer getSendLogic() {
        return sendLogic;
    }

    public String getSentDate() {
        return sentDate;
    }

    /**
     * Replaces the list object itself; passing null makes getAdditionalInfos() return null, so a
     * later add through the getter would throw NullPointerException.
     */
    public void setAdditionalInfos(List<AdditionalInfo> additionalInfos) {
        this.additionalInfos = additionalInfos;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setClientSessionKey(String clientSessionKey) {
        this.clientSessionKey = clientSessionKey;
    }

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }

    public void setEncryptionPublicKeyHash(String encryptionPublicKeyHash) {
        this.encryptionPublicKeyHash = encryptionPublicKeyHash;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public void setReceiver(BoClientSendDataAddress receiver) {
        this.receiver = receiver;
    }

    public void setSendLogic(Integer sendLogic) {
        this.sendLogic = sendLogic;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }

}
