/*
 * Builds a SELECT over ProviderRegistrationStatus for every provider, matching rows whose
 * registrationStep is Started, WaitingForKeys or WaitingForSecondStepResponse.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderRegistrationStatusContract;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class ActiveStatusesQuery implements ProviderRegistrationStatusContract, SqlStatement {


    @Override
    public String toSql() {
        // Unlike ActiveStatusesByProviderQuery, this has no provider filter and a shorter step
        // list, so rows waiting on a keys request or a resend are not returned.
        return StrUtils.getString("SELECT * FROM ", "ProviderRegistrationStatus", " ", " WHERE ", "registrationStep", " IN ", " ( '", "', '",
                String.valueOf(RegistrationStatus.REGISTRATION_STATUS_STEP.Started), "' , '",
                String.valueOf(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForKeys), "', '",
        String.valueOf(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForSecondStepResponse),  "')");
    }
}
