/*
 * Builds a SELECT over ProviderRegistrationStatus that keeps rows whose registrationStep is one of
 * eight in-progress steps, optionally narrowed to one provider. providerCondition yields either
 * nothing or a whole "providerID=... AND " prefix, so toSql can put it straight before the step
 * test.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.query;

import android.database.DatabaseUtils;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderRegistrationStatusContract;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

/*
* Selects all not ready statuses for the given provider
* if the provider is null or empty - it selects statuses for all providers
* */
public class ActiveStatusesByProviderQuery implements ProviderRegistrationStatusContract, SqlStatement {


    private String providerId;

    public ActiveStatusesByProviderQuery(String providerId) {
        this.providerId = providerId;
    }

    /**
     * For providerId "p1" this gives providerID='p1' AND ; sqlEscapeString wraps the value in
     * single quotes and doubles any single quote inside it.
     */
    private String providerCondition() {

        if (StrUtils.isNullOrEmpty(providerId)) {
            return "";
        }

        return StrUtils.getString("providerID", "=", DatabaseUtils.sqlEscapeString(providerId), " AND ");

    }

    @Override
    public String toSql() {
        // Each step is written with String.valueOf inside single quotes, so stored
        // registrationStep values must use the same text for a row to match.
        return StrUtils.getString("SELECT * FROM ",
                "ProviderRegistrationStatus", " ", " WHERE ",
                providerCondition(), "registrationStep", " IN ", " ('",
                String.valueOf(RegistrationStatus.REGISTRATION_STATUS_STEP.Started), "' , '",
                String.valueOf(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForKeysRequest), "', '",
                String.valueOf(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForKeys), "', '",
                String.valueOf(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForSecondStep), "', '",
                String.valueOf(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForSecondStepResponse), "', '",
                String.valueOf(RegistrationStatus.REGISTRATION_STATUS_STEP.BadSecondStep), "', '",
                String.valueOf(RegistrationStatus.REGISTRATION_STATUS_STEP.SecondStepExpired),"', '",
                String.valueOf(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitForResendSecondStepRequestResponse),   "')");
    }
}
