/*
 * Selects every ProviderRegistrationStatus row, across all providers, whose registrationStep
 * equals the given step.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderRegistrationStatusContract;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class StatusByStepQuery implements ProviderRegistrationStatusContract, SqlStatement {

    private RegistrationStatus.REGISTRATION_STATUS_STEP step;

    public StatusByStepQuery(RegistrationStatus.REGISTRATION_STATUS_STEP step) {
        this.step = step;
    }

    @Override
    public String toSql() {
        // The step is not escaped but quoted by hand, so its string form is compared directly with
        // the stored registrationStep text.
        return StrUtils.getString(" SELECT * FROM ", "ProviderRegistrationStatus", " WHERE ", "registrationStep", "=", "'", step, "'");
    }
}
