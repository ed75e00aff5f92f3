/*
 * Extends the address model with the key hash and session key that travel with client send data;
 * Gson serializes the inherited address fields along with these two.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.document.Address;

public class BoClientSendDataAddress extends Address {

    //region Variables

    @SerializedName("encryptionPublicKeyHash")
    private String encryptionPublicKeyHash;

    @SerializedName("sessionKey")
    private String sessionKey;

    //endregion

    //region Getters

    public String getEncryptionPublicKeyHash() {
        return encryptionPublicKeyHash;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    //endregion

    //region Setters

    public void setEncryptionPublicKeyHash(String encryptionPublicKeyHash) {
        this.encryptionPublicKeyHash = encryptionPublicKeyHash;
    }

    /**
     * The session key is held here as a String, while BaseRequest keeps its own generated session
     * key as raw bytes.
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    //endregion
}
