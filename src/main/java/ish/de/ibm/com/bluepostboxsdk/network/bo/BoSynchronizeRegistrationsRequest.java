/*
 * Request body that carries a list of registration statuses under the registrations key. Entries
 * are appended one at a time or the whole list is replaced.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BoSynchronizeRegistrationsRequest extends BoBaseRequestParams {
   // **************************************************
   // Private Instance Properties
   // **************************************************
   // -------------------------------------------------------
   @SerializedName("registrations")
   private List<BoRegistrationStatus> registrations = new ArrayList<BoRegistrationStatus>();
   // -------------------------------------------------------

   // **************************************************
   // Public Instance Methods
   // **************************************************
   // -------------------------------------------------------
   public void addRegistrationStatus(BoRegistrationStatus registrationStatus) {
      // Appends without checking for duplicates or null; after setRegistrations(null) this throws
      // NullPointerException.
      this.registrations.add(registrationStatus);
   }
   // -------------------------------------------------------
   public List<BoRegistrationStatus> getRegistrations() {
      return registrations;
   }
   // -------------------------------------------------------
   public void setRegistrations(List<BoRegistrationStatus> registrations) {
      // Replaces the list, so later addRegistrationStatus calls modify the list passed in here.
      this.registrations = registrations;
   }
   // -------------------------------------------------------

}
