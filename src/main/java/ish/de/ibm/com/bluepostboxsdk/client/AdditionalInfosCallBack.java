/*
 * Callback whose onSuccess receives a Response holding a list of AdditionalInfo objects.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import java.util.List;

public interface AdditionalInfosCallBack extends BaseBluePostBoxCallback<List<AdditionalInfo>> {
}
