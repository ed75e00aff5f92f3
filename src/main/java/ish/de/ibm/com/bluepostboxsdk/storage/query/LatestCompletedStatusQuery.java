/*
 * Selects the newest Completed ProviderRegistrationStatus row for one provider, treating the
 * highest _id as the newest, so ids are expected to grow with insertion order.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.query;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderRegistrationStatusContract;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class LatestCompletedStatusQuery implements ProviderRegistrationStatusContract, SqlStatement {


    private String providerId;

    public LatestCompletedStatusQuery(String providerId) {
        this.providerId = providerId;
    }

    @Override
    public String toSql() {
        // ORDER BY _id DESC LIMIT 1 returns a single row, or an empty cursor when the provider has
        // no Completed status.
        return StrUtils.getString(" SELECT * FROM ", "ProviderRegistrationStatus", " WHERE ", "providerID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(providerId)), " AND ", "registrationStep", "='", RegistrationStatus.REGISTRATION_STATUS_STEP.Completed.toString(), "'", " ORDER BY ", "_id", " DESC LIMIT 1");
    }
}
