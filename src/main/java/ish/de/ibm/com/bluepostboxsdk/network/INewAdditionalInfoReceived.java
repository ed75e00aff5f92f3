/*
 * Declares the callback that receives a task response whose payload is a list of AdditionalInfo
 * objects.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;

import java.util.List;

public interface INewAdditionalInfoReceived {
    void onNewAdditionalInfoReceived(BluePostBoxTaskResponse<List<AdditionalInfo>> taskResponse);
}
