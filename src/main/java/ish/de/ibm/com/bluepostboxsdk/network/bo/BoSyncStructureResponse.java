/*
 * Server reply to a sync-structure request: a list of per-entry client data responses and the
 * correlation ID. Gson fills both from the annotated keys, and each field is null when its key is
 * absent.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BoSyncStructureResponse extends BoBaseResponse {
   // **************************************************
   // Public Instance Methods
   // **************************************************
   // -------------------------------------------------------
    public List<BoClientSendDataResponse> getClientDataResponse() {
        // Returns the deserialized list itself, which is null if the reply had no
        // clientDataResponse key.
        return clientDataResponse;
    }
   // -------------------------------------------------------
   public String getCorrelationID() {
      return correlationID;
   }
   // -------------------------------------------------------
   // **************************************************
   // Private Instance Properties
   // **************************************************
   // -------------------------------------------------------
    @SerializedName("clientDataResponse")
    private List<BoClientSendDataResponse> clientDataResponse;
   // -------------------------------------------------------
   @SerializedName("correlationID")
   private String correlationID;
   // -------------------------------------------------------
}
