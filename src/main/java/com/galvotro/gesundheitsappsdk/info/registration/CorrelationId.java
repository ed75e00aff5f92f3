/*
 * Reports the correlation id of the default registration from BluePostBoxSDK; when no default
 * registration exists it returns null, which InfoManager shows as - under
 * registration.correlationId.
 */
package com.galvotro.gesundheitsappsdk.info.registration;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

/**
 * Provides the correlation id of the current default registration inside BluePostBox.
 */
public class CorrelationId extends BaseRegistrationInfoProvider {

    @Override
    public String provideInformation() {
        RegistrationStatus defaultRegistration = BluePostBoxSDK.getInstance().getDefaultRegistration();
        if (defaultRegistration == null) {
            return null;
        }
        return defaultRegistration.getCorrelationId();
    }

    @Override
    public String getKey() {
        return "correlationId";
    }
}
