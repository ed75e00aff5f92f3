/*
 * Callback whose onSuccess Response body is a list of Provider objects; errors reach onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import java.util.List;

public interface ProvidersCallback extends BaseBluePostBoxCallback<List<Provider>> {
}
