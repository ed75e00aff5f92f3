/*
 * Callback whose onSuccess Response body is a list of Language objects; errors reach onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.Language;
import java.util.List;

public interface LanguagesCallback extends BaseBluePostBoxCallback<List<Language>> {
}
