/*
 * Declares the callback that receives a plain list of Message objects, not wrapped in a task
 * response.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

import java.util.List;

public interface INewMessageReceived {
    void onNewMessageReceived(List<Message> messageList);
}
