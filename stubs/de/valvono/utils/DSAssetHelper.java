// Stand-in for the capture SDK's resource helper (de.valvono).
package de.valvono.utils;

import de.valvono.DSInstanceManager;

public final class DSAssetHelper {
    private DSAssetHelper() {
    }

    public static String getString(int resId) {
        return DSInstanceManager.getDsManager().getContext().getString(resId);
    }
}
