/*
 * Callback whose onSuccess Response body is one ProviderInfo; errors arrive through onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;

public interface ProviderInfoCallback extends BaseBluePostBoxCallback<ProviderInfo> {
}
