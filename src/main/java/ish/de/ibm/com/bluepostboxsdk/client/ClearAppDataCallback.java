package ish.de.ibm.com.bluepostboxsdk.client;

/**
 * Callback interface used when clearing the app data
 */
public interface ClearAppDataCallback extends BaseBluePostBoxCallback<String> {
}
