/*
 * Request body, despite its name, that answers a server sync push with a correlation ID, a push
 * type, a return code and a return message. It extends BoBaseRequestParams, and its instance
 * initializer clears the inherited request type to null for every instance.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

public class BoSyncDataFromServerResponse extends BoBaseRequestParams {
   // **************************************************
   // Private Instance Properties
   // **************************************************
   // -------------------------------------------------------
   @SerializedName("correlationID")
   private String correlationID;
   // -------------------------------------------------------
   @SerializedName("pushType")
   private int pushType;
   // -------------------------------------------------------
   @SerializedName("returnCode")
   private int returnCode;
   // -------------------------------------------------------
   @SerializedName("returnMessage")
   private String returnMessage;
   // -------------------------------------------------------

   {
       // Instance initializers run after the BoBaseRequestParams constructor, so this overrides
       // any request type that constructor set.
       super.setRequestType(null);
   }

   // **************************************************
   // Public Instance Methods
   // **************************************************
   // -------------------------------------------------------
   public String getCorrelationID() {
      return correlationID;
   }
   // -------------------------------------------------------
   public int getReturnCode() {
      return returnCode;
   }
   // -------------------------------------------------------
   public String getReturnMessage() {
      return returnMessage;
   }
   // -------------------------------------------------------
   public void setCorrelationID(String correlationID) {
      this.correlationID = correlationID;
   }

   // -------------------------------------------------------
   public void setPushType(int pushType) {
      // pushType has a setter but no getter; its value reaches the JSON only through
      // serialization.
      this.pushType = pushType;
   }
   // -------------------------------------------------------
   public void setReturnCode(int returnCode) {
      // Primitive, so an unset return code is sent as 0.
      this.returnCode = returnCode;
   }
   // -------------------------------------------------------
   public void setReturnMessage(String returnMessage) {
      this.returnMessage = returnMessage;
   }
   // -------------------------------------------------------
}
