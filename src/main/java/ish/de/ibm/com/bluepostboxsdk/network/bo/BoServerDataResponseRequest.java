/*
 * Request body that sends a correlation ID together with a return code and a return message,
 * serialized under the JSON keys given in the annotations. Any base request fields come from
 * BoBaseRequestParams.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

public class BoServerDataResponseRequest extends BoBaseRequestParams {
   // **************************************************
   // Private Instance Properties
   // **************************************************
   // -------------------------------------------------------
   @SerializedName("correlationID")
   private String correlationID;
   // -------------------------------------------------------
   @SerializedName("returnCode")
   private int returnCode;
   // -------------------------------------------------------
   @SerializedName("returnMessage")
   private String returnMessage;
   // -------------------------------------------------------

   // **************************************************
   // Public Instance Methods
   // **************************************************
   // -------------------------------------------------------
   public String getCorrelationID() {
      return correlationID;
   }
   // -------------------------------------------------------
   public int getReturnCode() {
      // returnCode is a primitive int, so a request whose code was never set carries 0 rather than
      // an empty value.
      return returnCode;
   }
   // -------------------------------------------------------
   public String getReturnMessage() {
      return returnMessage;
   }
   // -------------------------------------------------------
   public void setCorrelationID(String correlationID) {
      // The correlation ID is stored exactly as passed; nothing here generates or checks it.
      this.correlationID = correlationID;
   }
   // -------------------------------------------------------
   public void setReturnCode(int returnCode) {
      this.returnCode = returnCode;
   }
   // -------------------------------------------------------
   public void setReturnMessage(String returnMessage) {
      this.returnMessage = returnMessage;
   }
   // -------------------------------------------------------
}
