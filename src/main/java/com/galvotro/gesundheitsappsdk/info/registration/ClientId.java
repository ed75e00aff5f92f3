/*
 * Reports the client id of the default registration from BluePostBoxSDK; when no default
 * registration exists it returns null, which InfoManager shows as - under the key
 * registration.clientId.
 */
package com.galvotro.gesundheitsappsdk.info.registration;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

/**
 * Provides the client id of the current default registration inside BluePostBox.
 */
public class ClientId extends BaseRegistrationInfoProvider {

    @Override
    public String provideInformation() {
        RegistrationStatus defaultRegistration = BluePostBoxSDK.getInstance().getDefaultRegistration();
        if (defaultRegistration == null) {
            return null;
        }
        return defaultRegistration.getClientId();
    }

    @Override
    public String getKey() {
        return "clientId";
    }
}
