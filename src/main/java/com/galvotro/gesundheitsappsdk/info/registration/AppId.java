package com.galvotro.gesundheitsappsdk.info.registration;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;

/**
 * Provides the app identifier as known to BluePostBox.
 */
public class AppId extends BaseRegistrationInfoProvider {

    @Override
    public String provideInformation() {
        return BluePostBoxSDK.getInstance().getAppIdentifier();
    }

    @Override
    public String getKey() {
        return "appId";
    }
}
