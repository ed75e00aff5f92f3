/*
 * Serializable Gson model of the reply to a restore request. It can carry a single Message under
 * "message" and also a list of BoRestoreData entries under "restoreData", each with its own IDs,
 * key hash, session key and messages; this class neither merges them nor chooses between them.
 * Top-level encryptionPublicKeyHash and sessionKey sit beside these, along with sent and restored
 * dates kept as raw strings.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

import java.io.Serializable;
import java.util.List;

public class BoRestoreArchivedDataResponse extends BoBaseResponse implements Serializable {

    @SerializedName("clientID")
    private String clientID;

    /**
     * The field is named correlationId but binds to the JSON key "correlationID" through the
     * annotation, so its getter and setter use the "Id" spelling.
     */
    @SerializedName("correlationID")
    private String correlationId;

    @SerializedName("encryptionPublicKeyHash")
    private String encryptionPublicKeyHash;

    @SerializedName("message")
    private Message message;

    @SerializedName("providerID")
    private String providerID;

    /**
     * restoreData and restoredDate have no setters, so only Gson binding fills them, and they stay
     * null when the reply omits them.
     */
    @SerializedName("restoreData")
    private List<BoRestoreData> restoreData;

    @SerializedName("restoredDate")
    private String restoredDate;

    @SerializedName("sentDate")
    private String sentDate;

    @SerializedName("sessionKey")
    private String sessionKey;

    public BoRestoreArchivedDataResponse() {
    }

    public String getClientID() {
        return clientID;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public String getEncryptionPublicKeyHash() {
        return encryptionPublicKeyHash;
    }

    public Message getMessage() {
        return message;
    }

    public String getProviderID() {
        return providerID;
    }

    public List<BoRestoreData> getRestoreData() {
        return restoreData;
    }

    public String getRestoredDate() {
        return restoredDate;
    }

    public String getSentDate() {
        return sentDate;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public void setEncryptionPublicKeyHash(String encryptionPublicKeyHash) {
        this.encryptionPublicKeyHash = encryptionPublicKeyHash;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}
