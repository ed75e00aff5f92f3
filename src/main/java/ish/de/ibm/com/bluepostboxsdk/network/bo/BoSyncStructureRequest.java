/*
 * Request body that sends client data entries to a receiver, together with client, provider and
 * correlation IDs, a session key and a public key hash. clientData starts as an empty list that
 * can be appended to through its getter or replaced with setClientData; unlike the other fields,
 * it has no @SerializedName. All values are stored exactly as given; nothing here checks or
 * derives them.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BoSyncStructureRequest extends BoBaseRequestParams {
   // **************************************************
   // Private Instance Properties
   // **************************************************
   // -------------------------------------------------------
    private List<BoClientSendDataRequest> clientData = new ArrayList<>();
    // -------------------------------------------------------
    @SerializedName("clientID")
    private String clientID;
    // -------------------------------------------------------
    @SerializedName("clientSessionKey")
    private String clientSessionKey;
    // -------------------------------------------------------
    @SerializedName("correlationID")
    private String correlationID;
    // -------------------------------------------------------
   @SerializedName("encryptionPublicKeyHash")
   private String encryptionPublicKeyHash;
   // -------------------------------------------------------
    @SerializedName("providerID")
    private String providerID;
    // -------------------------------------------------------
    @SerializedName("receiver")
    private BoClientSendDataAddress receiver;
    // -------------------------------------------------------

   // **************************************************
   // Public Instance Methods
   // **************************************************
   // -------------------------------------------------------
    public List<BoClientSendDataRequest> getClientData() {
        // Returns the live list, so entries added through it become part of this request.
        return clientData;
    }
   // -------------------------------------------------------
    public String getClientID() {
        return clientID;
    }
    // -------------------------------------------------------
    public String getClientSessionKey() {
        return clientSessionKey;
    }
   // -------------------------------------------------------
   public String getCorrelationID() {
      return correlationID;
   }
   // -------------------------------------------------------
   public String getEncryptionPublicKeyHash() { return encryptionPublicKeyHash; }
   // -------------------------------------------------------
   public String getProviderID() { return providerID; }
   // -------------------------------------------------------
   public BoClientSendDataAddress getReceiver() {
        // receiver is a BoClientSendDataAddress object, serialized as a nested object under the
        // receiver key.
        return receiver;
    }
   // -------------------------------------------------------
   public void setClientData(List<BoClientSendDataRequest> clientData) {
        // Replaces the initial empty list; passing null makes getClientData return null.
        this.clientData = clientData;
    }
   // -------------------------------------------------------
   public void setClientID(String clientID) {
      this.clientID = clientID;
   }
   // -------------------------------------------------------
   public void setClientSessionKey(String clientSessionKey) {
        this.clientSessionKey = clientSessionKey;
    }
   // -------------------------------------------------------
   public void setCorrelationID(String correlationID) {
      this.correlationID = correlationID;
   }
   // -------------------------------------------------------
    public void setEncryptionPublicKeyHash(String encryptionPublicKeyHash) {
        // Stores the hash string as given; it is not computed from any key here.
        this.encryptionPublicKeyHash = encryptionPublicKeyHash;
    }
   // -------------------------------------------------------
   public void setProviderID(String providerID) { this.providerID = providerID; }
   // -------------------------------------------------------
   public void setReceiver(BoClientSendDataAddress receiver) {
        this.receiver = receiver;
    }
   // -------------------------------------------------------
}
