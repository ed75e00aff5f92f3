/*
 * Request body carrying a client ID, a correlation ID and a provider ID under the JSON keys named
 * in the annotations. It only stores the values that callers set through the setters; all three
 * start null.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

public class BoSubReadyRequest extends BoBaseRequestParams {
   // **************************************************
   // Private Instance Properties
   // **************************************************
   // -------------------------------------------------------
   @SerializedName("clientID")
   private String clientID;
   // -------------------------------------------------------
   @SerializedName("correlationID")
   private String correlationID;
   // -------------------------------------------------------
   @SerializedName("providerID")
   private String providerID;
   // -------------------------------------------------------

   // **************************************************
   // Public Instance Methods
   // **************************************************
   // -------------------------------------------------------
   public String getClientID() {
      // Returns the stored value as set, or null if setClientID was never called.
      return clientID;
   }
   // -------------------------------------------------------
   public String getCorrelationID() {
      return correlationID;
   }
   // -------------------------------------------------------
   public String getProviderID() {
      return providerID;
   }
   // -------------------------------------------------------
   public void setClientID(String clientID) {
      this.clientID = clientID;
   }
   // -------------------------------------------------------
   public void setCorrelationID(String correlationID) {
      // Stored as given; this class neither creates nor validates correlation IDs.
      this.correlationID = correlationID;
   }
   // -------------------------------------------------------
   public void setProviderID(String providerID) {
      this.providerID = providerID;
   }
   // -------------------------------------------------------
}
