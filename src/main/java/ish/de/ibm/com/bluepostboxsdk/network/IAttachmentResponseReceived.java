/*
 * Declares the callback that receives a task response whose payload is a
 * BoAttachmentResponse.ProcessAttachmentResponse.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoAttachmentResponse;

public interface IAttachmentResponseReceived {
    void onAttachmentResponseReceived(BluePostBoxTaskResponse<BoAttachmentResponse.ProcessAttachmentResponse> taskResponse);
}
