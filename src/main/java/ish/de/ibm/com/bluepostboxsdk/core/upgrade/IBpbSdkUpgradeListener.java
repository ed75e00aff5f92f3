package ish.de.ibm.com.bluepostboxsdk.core.upgrade;

/**
 * Told once when the app runs a newer SDK version than before.
 */
public interface IBpbSdkUpgradeListener {
    void onUpgrade(int oldSdkVersion, int newSdkVersion);
}
