/*
 * Declares the callback that receives a task response whose payload is a plain String.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;

public interface IWebAuthorizationResponseReceived {
    void onWebAuthorizationResponseReceived(BluePostBoxTaskResponse<String> taskResponse);
}
