/*
 * Query builders that read the Providers table alone, without the language or country joins, so
 * each matching Providers row appears once.
 */
package ish.de.ibm.com.bluepostboxsdk.d.q.provider;

import ish.de.ibm.com.bluepostboxsdk.database2.ProvidersContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ProviderTableQueries {

    public static class DefaultActiveProviderQuery implements ProvidersContract, SqlStatement {

        @Override
        public String toSql() {
            // Selects default providers that are not flagged deleted, comparing isDefaultProvider
            // with 1 and isDeleted with 0.
            return StrUtils.getString(
                    "SELECT * FROM ",
                    "Providers",
                    " WHERE " ,
                    "isDefaultProvider", "=", "1",
                    " AND ", "isDeleted", "=0");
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
            // For the ID a'b, this gives SELECT * FROM Providers WHERE providerID='a''b'.
            return StrUtils.getString( "SELECT * FROM ",
                    "Providers",
                    " WHERE " ,
                    "providerID", "=", "'", escapedId, "'");
        }

    }

}
