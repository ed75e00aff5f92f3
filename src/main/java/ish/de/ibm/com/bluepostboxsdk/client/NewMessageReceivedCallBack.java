/*
 * Callback whose onSuccess Response body is a list of Message objects; errors reach onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import java.util.List;

public interface NewMessageReceivedCallBack extends BaseBluePostBoxCallback<List<Message>> {
}
