package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.Language;

/**
 * Callback interface called when the language file data has been loaded
 */
public interface ILanguageFileCallback extends BaseBluePostBoxCallback<Language> {
}
