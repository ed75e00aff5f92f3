/*
 * Declares the callback that receives a task response wrapping a single Message document.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

public interface IRestoredMessageReceived {
    void onRestoredMessageReceived(BluePostBoxTaskResponse<Message> restoredMessageBluePostBoxTaskResponse);
}
