/*
 * Callback whose onSuccess Response body is a list of MessageStatus entries; errors reach
 * onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.MessageStatus;
import java.util.List;

public interface MessageHistoryCallback extends BaseBluePostBoxCallback<List<MessageStatus>> {
}
