/*
 * Reports the id of BluePostBoxSDK's default provider; when there is no default provider it
 * returns null, which InfoManager shows as - under registration.defaultProvider.
 */
package com.galvotro.gesundheitsappsdk.info.registration;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;

/**
 * Provides the identifier of the default provider as stored inside BluePostBox.
 */
public class DefaultProviderId extends BaseRegistrationInfoProvider {

    @Override
    public String provideInformation() {
        Provider defaultProvider = BluePostBoxSDK.getInstance().getDefaultProvider();
        if (defaultProvider == null) {
            return null;
        }
        return defaultProvider.getProviderID();
    }

    @Override
    public String getKey() {
        return "defaultProvider";
    }
}
