/*
 * Builds a query that returns at most one ProviderRegistrationStatus row, across all providers,
 * whose registrationStep is Completed or one of six steps still waiting on keys or a second step.
 * Each step gets its own equality test, and the tests are joined with OR.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderRegistrationStatusContract;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class CompletedOrPendingStatusesQuery implements ProviderRegistrationStatusContract, SqlStatement {

    @Override
    public String toSql() {
        // With no ORDER BY, LIMIT 1 returns whichever matching row SQLite yields first, so callers
        // can rely only on whether such a row exists, not on which one they get.
        return StrUtils.getString(" SELECT * FROM ", "ProviderRegistrationStatus", " WHERE ", "registrationStep", "=", "'",
                RegistrationStatus.REGISTRATION_STATUS_STEP.Completed.toString(), "'",
                " OR ", "registrationStep", "=", "'", RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForSecondStep.toString(), "'",
                " OR ", "registrationStep", "=", "'", RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForSecondStepResponse.toString(), "'",
                " OR ", "registrationStep", "=", "'", RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForKeys.toString(), "'",
                " OR ", "registrationStep", "=", "'", RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForKeysRequest.toString(), "'",
                " OR ", "registrationStep", "=", "'", RegistrationStatus.REGISTRATION_STATUS_STEP.BadSecondStep.toString(), "'",
                " OR ", "registrationStep", "=", "'", RegistrationStatus.REGISTRATION_STATUS_STEP.SecondStepExpired.toString(), "'",
                " LIMIT 1 " );

    }


}
