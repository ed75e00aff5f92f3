/*
 * Gson reads the "languages" array into a list of Language models, next to the fields of
 * BoBaseResponse; getLanguages returns that list, or null when the field was absent.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.Language;

import java.io.Serializable;
import java.util.List;

/**
 * The server's list of available languages.
 */
public class BoLanguagesResponse extends BoBaseResponse implements Serializable {

    @SerializedName("languages")
    private List<Language> languages;

    public List<Language> getLanguages() {
        return languages;
    }
}
