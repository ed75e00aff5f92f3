package ish.de.ibm.com.bluepostboxsdk.client;

/**
 * Callback to inform about the internet availability
 */
public interface InternetAvailableCallback extends BaseBluePostBoxCallback<Boolean>{
}
