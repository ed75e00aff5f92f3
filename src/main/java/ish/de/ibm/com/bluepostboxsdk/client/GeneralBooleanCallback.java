package ish.de.ibm.com.bluepostboxsdk.client;

/**
 * Interface used to handle Boolean callback information
 */
public interface GeneralBooleanCallback extends BaseBluePostBoxCallback<Boolean> {
}
