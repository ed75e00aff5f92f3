package com.galvotro.gesundheitsappsdk.info.version;

import com.ibm.ish.documentscansdk.DocumentScanSDK;

/**
 * Provides the image processing version as reported by the document scan sdk.
 */
public class ImageProcessingVersion extends BaseVersionInfoProvider {

    @Override
    public String provideInformation() {
        return DocumentScanSDK.getInstance().getImageProcessingVersion();
    }

    @Override
    public String getKey() {
        return "imageProcessing";
    }
}
