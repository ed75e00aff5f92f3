package ish.de.ibm.com.bluepostboxsdk.client;

/**
 * Callback used to notify about the removal of a registration
 */
public interface RemoveRegistrationCallback extends BaseBluePostBoxCallback<String> {
}
