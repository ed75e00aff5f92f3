package com.galvotro.gesundheitsappsdk.info.version;

import com.ibm.ppsdk.ish.Ish;

/**
 * Provides the third party libs version of the photo processing which is in use.
 */
public class PhotoProcessingThirdPartyVersion extends BaseVersionInfoProvider {

    @Override
    public String provideInformation() {
        return Ish.get3rdpartyLibsVersion();
    }

    @Override
    public String getKey() {
        return "photoProcessingThirdParty";
    }
}
