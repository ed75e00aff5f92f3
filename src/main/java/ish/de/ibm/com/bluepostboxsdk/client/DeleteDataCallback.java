/*
 * Callback that receives a String body in onSuccess or a BluePostBoxError in onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

public interface DeleteDataCallback extends BaseBluePostBoxCallback<String> {
}
