/*
 * Server reply that returns registration statuses under the registrations key and implements
 * Serializable. The list is null if the reply lacks that key.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BoSynchronizeResponse extends BoBaseResponse implements Serializable {
   // **************************************************
   // Public Instance Methods
   // **************************************************
   // -------------------------------------------------------
   public List<BoRegistrationStatus> getRegistrations() {
      // Returns the deserialized list itself, not a copy.
      return registrations;
   }
   // -------------------------------------------------------

   // **************************************************
   // Private Instance Properties
   // **************************************************
   // -------------------------------------------------------
   @SerializedName("registrations")
   private List<BoRegistrationStatus> registrations;
   // -------------------------------------------------------

}
