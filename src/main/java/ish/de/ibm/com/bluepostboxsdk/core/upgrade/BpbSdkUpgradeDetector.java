package ish.de.ibm.com.bluepostboxsdk.core.upgrade;

import ish.de.ibm.com.bluepostboxsdk.bridge.SdkSetupBridge;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

/**
 * Compares the SDK version stored at the last start with the running one ("11.17.0" is 111700)
 * and tells the listener when it went up. The running version is stored afterwards.
 */
public class BpbSdkUpgradeDetector {
    private final IBpbSdkUpgradeListener listener;

    public BpbSdkUpgradeDetector(IBpbSdkUpgradeListener listener) {
        this.listener = listener;
    }

    public void detectBpbSdkUpgrade() {
        int current = versionCode(SdkSetupBridge.getInstance().getSdkVersion());
        int stored = SharedPreferencesUtil.getInstance().getVersionCode();
        if (stored != 0 && stored < current && listener != null) {
            listener.onUpgrade(stored, current);
        }
        SharedPreferencesUtil.getInstance().setVersionCode(current);
    }

    static int versionCode(String version) {
        int code = 0;
        String[] parts = version.split("\\.");
        for (int i = 0; i < 3; i++) {
            code = code * 100 + (i < parts.length ? Integer.parseInt(parts[i].trim()) : 0);
        }
        return code;
    }
}
