/*
 * Builds SQL that selects every Registration column for one registrationID. The id is an int, so
 * it is written unquoted: 42 gives " SELECT * FROM Registration WHERE registrationID=42".
 */
package ish.de.ibm.com.bluepostboxsdk.storage.registration.query;

import ish.de.ibm.com.bluepostboxsdk.database2.RegistrationContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class RegistrationByIdQuery implements RegistrationContract, SqlStatement {

  private int registrationId;

  public RegistrationByIdQuery (int registrationId) {

    this.registrationId = registrationId;
  }

  @Override
  public String toSql () {

    return StrUtils
        .getString(" SELECT * FROM ", "Registration",
            " WHERE ", "registrationID", "=", registrationId);
  }
}
