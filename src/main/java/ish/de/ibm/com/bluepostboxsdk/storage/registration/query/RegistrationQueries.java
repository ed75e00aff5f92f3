/*
 * Groups SQL builders that walk parts of one chain of row-id links: ProviderInfo._id to
 * Registration.providerInfoID, Registration._id to RegistrationTemplate.registrationRowID, and
 * RegistrationTemplate._id to RegistrationField.registrationTemplateRowID. Each class only
 * produces text through toSql, and running it is left to the caller. Several joined tables have an
 * _id column, so the queries add aliases such as r_id and t_id to keep each row id addressable.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.registration.query;

import ish.de.ibm.com.bluepostboxsdk.model.RegistrationTemplate;
import ish.de.ibm.com.bluepostboxsdk.database2.RegistrationContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

public class RegistrationQueries {


  /**
   * Returns the step-One template rows for each listed registration id. The registration's row id
   * comes back as r_id and its registrationID as reg_id, next to the template columns.
   */
  public static class RegistrationTemplatesQuery implements SqlStatement, RegistrationContract {

    private List<Integer> registrationIds;

    public RegistrationTemplatesQuery (List<Integer> registrationIds) {

      this.registrationIds = registrationIds;
    }

    @Override
    public String toSql () {

      // The subquery narrows Registration to the listed ids before the join, so ids 3 and 5 give
      // registrationID IN (3,5).
      return StrUtils.getString("SELECT r.", "_id", " as r_id," +
              "r.", "registrationID", " as reg_id,",
          "t.* FROM (SELECT ", "_id", ",", "registrationID", " FROM ", "Registration", " WHERE ",
          "registrationID", " IN (", StrUtils.getCommaSeparatedValues(registrationIds), ")) as r", " INNER JOIN ",
          "RegistrationTemplate", " t on r.", "_id", " = t.", "registrationRowID", " AND ",
          "step", "='", RegistrationTemplate.REGISTRATION_TEMPLATE_STEP.One.toString(), "'");
    }
  }

  /**
   * Returns every field of one provider's registration, one row per field with its registration
   * and template columns. Rows are ordered by registrationFieldIndex, so fields come back in their
   * stored index order.
   */
  public static class RegistrationFieldsQuery implements SqlStatement, RegistrationContract {


    private String providerId;
    private int registrationId;

    public RegistrationFieldsQuery (String providerId, int registrationId) {

      this.providerId = providerId;
      this.registrationId = registrationId;
    }

    @Override
    public String toSql () {

      // quotes are doubled so the value cannot leave the SQL string literal
      String escapedProviderId = providerId == null ? null : providerId.replace("'", "''");

      return StrUtils.getString("SELECT r.*, t.*, t.", "_id", " AS t_id, f.* " +
              "FROM (SELECT ", "_id", " FROM ", "ProviderInfo", " WHERE ",
          "providerID", " = '", escapedProviderId, "'", " ) as p ", " INNER JOIN ", "Registration",
          " r on p.", "_id", " = r.", "providerInfoID", " INNER JOIN ", "RegistrationTemplate",
          " t on r.", "_id", " = t.", "registrationRowID", " INNER JOIN ", "RegistrationField",
          " f on t.", "_id", " = f.", "registrationTemplateRowID", " WHERE ",
          "registrationID", "=", registrationId,
          " ORDER BY ", "registrationFieldIndex");
    }
  }

  /**
   * Returns the fields of all registrations whose ProviderInfo row has the given providerID and
   * templateLanguage. Rows are sorted by registration row id, then by field index, so each
   * registration's fields arrive together and in order.
   */
  public static class RegistrationFieldsByLanguageQuery implements SqlStatement, RegistrationContract {

    private String providerId;
    private String language;

    public RegistrationFieldsByLanguageQuery (String providerId, String language) {

      this.providerId = providerId;
      this.language = language;
    }

    @Override
    public String toSql () {

      // quotes are doubled so the values cannot leave the SQL string literals
      String escapedProviderId = providerId == null ? null : providerId.replace("'", "''");
      String escapedLanguage = language == null ? null : language.replace("'", "''");

      return StrUtils.getString("SELECT r.", "registrationID", " as r_id,r.*, t.*, t.", "_id", " AS t_id, f.* " +
              "FROM (SELECT ", "_id", " FROM ", "ProviderInfo", " WHERE ",
          "providerID", " = '", escapedProviderId, "'", " AND ", "templateLanguage", "='", escapedLanguage + "') as p ",
          " INNER JOIN ", "Registration",
          " r on p.", "_id", " = r.", "providerInfoID", " INNER JOIN ", "RegistrationTemplate",
          " t on r.", "_id", " = t.", "registrationRowID", " INNER JOIN ", "RegistrationField",
          " f on t.", "_id", " = f.", "registrationTemplateRowID",
          " ORDER BY r.", "_id", ",f.", "registrationFieldIndex");
    }
  }
}
