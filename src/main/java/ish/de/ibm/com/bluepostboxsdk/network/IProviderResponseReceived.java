/*
 * Declares two callbacks for provider data: one receives a task response holding a list of
 * Provider objects, the other a task response holding a single ProviderInfo.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.core.background.task.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;

import java.util.List;

public interface IProviderResponseReceived {
    void onProvidersListReceived(BluePostBoxTaskResponse<List<Provider>> taskResponse);

    void onProviderInfoReceived(BluePostBoxTaskResponse<ProviderInfo> taskResponse);
}
