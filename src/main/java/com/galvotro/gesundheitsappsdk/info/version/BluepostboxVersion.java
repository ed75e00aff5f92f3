/*
 * Reports the BluePostBoxSDK version, listed by InfoManager under the key version.bluepostbox.
 */
package com.galvotro.gesundheitsappsdk.info.version;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;

/**
 * Provides the bluepostbox sdk version.
 */
public class BluepostboxVersion extends BaseVersionInfoProvider {

    @Override
    public String provideInformation() {
        return BluePostBoxSDK.getInstance().getSdkVersion();
    }

    @Override
    public String getKey() {
        return "bluepostbox";
    }
}
