/*
 * Groups query builders that return providers joined with their languages and countries. The
 * private ProviderSelectQuery produces the shared base statement. Each public query either appends
 * a WHERE condition to it or supplies an extra INNER JOIN, which is placed right after the
 * Providers table. Because every join is INNER, a provider comes back once per language and
 * country pair and is left out if either link is missing.
 */
package ish.de.ibm.com.bluepostboxsdk.d.q.provider;

import ish.de.ibm.com.bluepostboxsdk.database2.ProvidersContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

public class ProviderQueries {

    /**
     * extraClause is inserted between "Providers p" and the first link join, so it must be empty
     * or a complete join clause.
     */
    private static class ProviderSelectQuery implements ProvidersContract, SqlStatement {

        private String extraClause;

        public ProviderSelectQuery(String extraClause) {
            this.extraClause = extraClause;
        }

        @Override
        public String toSql() {
            // p.*, sl.* and sc.* each carry an _id column, so the aliases p_id, sl_iso and sc_name
            // keep the provider ID, language ISO code and country name distinct in the cursor.
            return StrUtils.getString(
                    "SELECT p.*, p. ", "_id", " as ", "p_id","," +
                            "sl.*,sl.", "languageISO", " as ", "sl_iso",", " +
                            "sc.*, sc.", "countryName", " as ", "sc_name"," FROM ",
                    "Providers", " p ",
                    extraClause," INNER JOIN ",
                    "ProviderAndLanguage"," pal "," ON ",
                    "pal.","providerRowID"," = p.","_id", " INNER JOIN ",
                    "SupportedLanguage"," sl "," ON ",
                    " pal.", "languageRowID", " = sl.", "_id"," INNER JOIN ",
                    "ProviderAndCountry"," pac ", " ON pac.",
                    "providerRowID", " = p", ".", "_id"," INNER JOIN ",
                    "SupportedCountry", " sc ", " ON ",
                    " pac.", "countryRowID", " = sc.", "_id");
        }

    }

    public static class DefaultProviderQuery implements ProvidersContract, SqlStatement {

        @Override
        public String toSql() {
            // The condition follows the last join's ON clause, giving "... = sc._id WHERE
            // isDefaultProvider=1".
            return StrUtils.getString(new ProviderSelectQuery("").toSql(),
                    " WHERE " ,
                    "isDefaultProvider", "=", "1");
        }

    }

    public static class RegisteredProviderQuery implements ProvidersContract, SqlStatement {

        @Override
        public String toSql() {
            // Returns only provider IDs, under the alias p_id. It keeps providers whose step is
            // the enum's Completed or WaitingForSecondStep text and whose requiresPassword equals
            // the text '1'.
            return StrUtils.getString(
                    "SELECT p.", "providerID", " as ","p_id"," FROM ",
                    "Providers", " p ",
                    " INNER JOIN ", "ProviderRegistrationStatus", " r on p.", "providerID", " = r.",
                    "providerID", " WHERE " ,
                    "registrationStep", " IN (", "'",
                    RegistrationStatus.REGISTRATION_STATUS_STEP.Completed.toString(), "','",
                    RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForSecondStep.toString(), "')",
                    " AND ", "requiresPassword", " = '", 1 ,"'");
        }

    }

    public static class MessageProviderQuery implements ProvidersContract, SqlStatement {

        @Override
        public String toSql() {
            // The Message join adds one row per message, so three messages, two languages and one
            // country give six rows for one provider.
            String extraClause = StrUtils.getString(
                    " INNER JOIN ",
                    "Message", " m ON p. ",
                    "providerID", "=m.", "providerID");
            return StrUtils.getString(new ProviderSelectQuery(extraClause).toSql());
        }

    }

    public static class RegistrationStatusProviderQuery implements ProvidersContract, SqlStatement {

        @Override
        public String toSql() {
            // Providers without a ProviderRegistrationStatus row drop out, and several status rows
            // multiply the results.
            String extraClause = StrUtils.getString(
                    " INNER JOIN ",
                    "ProviderRegistrationStatus", " rs ON p.",
                    "providerID", "=rs.", "providerID");
            return StrUtils.getString(new ProviderSelectQuery(extraClause).toSql());
        }

    }

    public static class ProvidersInQuery implements ProvidersContract, SqlStatement {

        private List<String> providerIds;

        public ProvidersInQuery(List<String> providerIds) {
            this.providerIds = providerIds;
        }

        @Override
        public String toSql() {
            // The ID list is rendered by StrUtils.getQuotedCSVFromValues inside IN( ), so that
            // output must form a valid SQL value list.
            return StrUtils.getString( new ProviderSelectQuery("").toSql(),
                    " WHERE " ,
                            "providerID", " IN(",
                    StrUtils.getQuotedCSVFromValues(providerIds),
                    ")");
        }

    }

    public static class NotDeletedProviderQuery implements ProvidersContract, SqlStatement {

        @Override
        public String toSql() {

            // Keeps only providers whose isDeleted is 0, the value that DeletedFlagValues writes
            // for false.
            return StrUtils.getString( new ProviderSelectQuery("").toSql(),
                    " WHERE " ,
                    "isDeleted", " = ", "0");
        }

    }

    public static class ProviderByIdQuery implements ProvidersContract, SqlStatement {

        private String providerId;

        public ProviderByIdQuery(String providerId) {
            this.providerId = providerId;
        }

        @Override
        public String toSql() {
            // escape quotes so the id stays inside the SQL string literal
            String escapedId = providerId == null ? null : providerId.replace("'", "''");
            // Uses the same quote doubling as ProviderIdFilter but returns the full joined rows
            // for that one provider.
            return StrUtils.getString( new ProviderSelectQuery("").toSql(),
                    " WHERE " ,
                    "providerID", "=", "'", escapedId, "'");
        }

    }

}
