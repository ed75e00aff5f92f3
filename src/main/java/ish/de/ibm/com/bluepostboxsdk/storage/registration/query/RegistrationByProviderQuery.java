/*
 * Builds SQL that returns a Registration row only if it has the given registrationID and belongs
 * to the provider with the given providerID, through the ProviderInfo join on providerInfoID.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.registration.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class RegistrationByProviderQuery implements SqlStatement {

  private String providerId;
  private int    registrationId;

  public RegistrationByProviderQuery (String providerId, int registrationId) {

    this.providerId = providerId;
    this.registrationId = registrationId;
  }

  @Override
  public String toSql () {

    // quotes are doubled so the value cannot leave the SQL string literal
    String escapedProviderId = providerId == null ? null : providerId.replace("'", "''");

    // For provider a'b and id 7 the condition becomes registrationID = 7 AND providerID = 'a''b'.
    return StrUtils
        .getString("SELECT r.* FROM ProviderInfo pi INNER JOIN Registration r ON pi.", "_id", " = r.", "providerInfoID",
            " WHERE ", "registrationID",
            " = ", registrationId,
            " AND ", "providerID",
            " = '", escapedProviderId, "'");
  }
}
