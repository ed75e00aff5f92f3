/*
 * Server reply that exposes only a correlation ID on top of BoBaseResponse, filled by Gson from
 * the correlationID key.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

public class BoSubReadyResponse extends BoBaseResponse {
   // **************************************************
   // Public Instance Methods
   // **************************************************
   // -------------------------------------------------------
   public String getCorrelationID() {
      // Null when the reply had no correlationID key, because the field has no default value.
      return correlationID;
   }
   // -------------------------------------------------------
   // **************************************************
   // Private Instance Properties
   // **************************************************
   // -------------------------------------------------------
   @SerializedName("correlationID")
   private String correlationID;
   // -------------------------------------------------------
}
