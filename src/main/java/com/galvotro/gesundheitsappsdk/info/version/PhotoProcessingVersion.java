package com.galvotro.gesundheitsappsdk.info.version;

import com.ibm.ppsdk.ish.Ish;

/**
 * Provides the version of the photo processing which is being used.
 */
public class PhotoProcessingVersion extends BaseVersionInfoProvider {

    @Override
    public String provideInformation() {
        return Ish.getVersion();
    }

    @Override
    public String getKey() {
        return "photoProcessing";
    }
}
