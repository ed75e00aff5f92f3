/*
 * Selects the ProviderRegistrationStatus rows for one provider that sit at a given registration
 * step.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.query;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderRegistrationStatusContract;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class StatusByProviderAndStepQuery implements ProviderRegistrationStatusContract, SqlStatement {

    private String providerId;
    private RegistrationStatus.REGISTRATION_STATUS_STEP step;

    public StatusByProviderAndStepQuery(String providerId, RegistrationStatus.REGISTRATION_STATUS_STEP step) {
        this.providerId = providerId;
        this.step = step;
    }

    @Override
    public String toSql() {
        // The provider id is escaped, while the step enum is passed as is and wrapped in single
        // quotes by hand, so its string form must equal the stored registrationStep text for a row
        // to match.
        return StrUtils.getString(" SELECT * FROM ", "ProviderRegistrationStatus", " WHERE ", "providerID", "=", DatabaseUtils.sqlEscapeString(String.valueOf(providerId)), " AND ", "registrationStep", "=", "'", step, "'");
    }
}
