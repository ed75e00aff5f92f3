/*
 * One entry of a restore reply's "restoreData" list: a client ID and provider ID, an encryption
 * public key hash, a session key, a sent date and a list of Message objects. It has no setters, so
 * its values come only from JSON binding and are returned unchanged.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

import java.util.List;

public class BoRestoreData {

    @SerializedName("clientID")
    private String clientID;

    @SerializedName("encryptionPublicKeyHash")
    private String encryptionPublicKeyHash;

    @SerializedName("messages")
    private List<Message> messages;

    @SerializedName("providerID")
    private String providerID;

    @SerializedName("sentDate")
    private String sentDate;

    @SerializedName("sessionKey")
    private String sessionKey;

    public String getClientID() {
        return clientID;
    }

    public String getEncryptionPublicKeyHash() {
        return encryptionPublicKeyHash;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public String getProviderID() {
        return providerID;
    }

    public String getSentDate() {
        return sentDate;
    }

    public String getSessionKey() {
        return sessionKey;
    }
}
