/*
 * Reports the DocumentScanSDK version, listed by InfoManager under the key version.documentScan.
 */
package com.galvotro.gesundheitsappsdk.info.version;

import com.ibm.ish.documentscansdk.DocumentScanSDK;

/**
 * Provides the document scan sdk version.
 */
public class DocumentScanVersion extends BaseVersionInfoProvider {

    @Override
    public String provideInformation() {
        return DocumentScanSDK.getInstance().getSdkVersion();
    }

    @Override
    public String getKey() {
        return "documentScan";
    }
}
