/*
 * Describes one localization: the language code, the checksum and version of its localization
 * file, and a local file path. The three annotated fields map to the JSON keys language,
 * localizationFileChecksum and localizationFileVersion. clone gives a copy through super.clone.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.io.Serializable;

public class Language extends BaseIdentity implements Serializable, Cloneable {
	private static final String TAG = Language.class.getSimpleName();

    /**
     * The only field without a SerializedName annotation, so Gson maps it under its own name.
     */
    private String languageFilePath;

    /**
     * The Java field languageISO is read from and written to the JSON key language.
     */
    @SerializedName("language")
    private String languageISO;

    @SerializedName("localizationFileChecksum")
    private String localizationFileChecksum;

    @SerializedName("localizationFileVersion")
    private String localizationFileVersion;

    /**
     * If super.clone() raises CloneNotSupportedException, the error is logged and null is returned
     * instead of throwing, so callers must check the result for null.
     */
    @Override
    public Language clone() {
        Language newLanguage = null;
        try {
            newLanguage = (Language) super.clone();
        } catch (CloneNotSupportedException e) {
        	LoggingUtil.error(TAG, " .clone() not supported exception");
        }
        return newLanguage;
    }

    public String getLanguageFilePath() {
        return languageFilePath;
    }

    public String getLanguageISO() {
        return languageISO;
    }

    public String getLocalizationFileChecksum() {
        return localizationFileChecksum;
    }

    public String getLocalizationFileVersion() {
        return localizationFileVersion;
    }

    public void setLanguageFilePath(final String p_languageFilePath) {
        languageFilePath = p_languageFilePath;
    }

    public void setLanguageISO(final String pLanguageISO) {
        languageISO = pLanguageISO;
    }

    public void setLocalizationFileChecksum(final String pLocalizationFileChecksum) {
        localizationFileChecksum = pLocalizationFileChecksum;
    }

    public void setLocalizationFileVersion(final String pLocalizationFileVersion) {
        localizationFileVersion = pLocalizationFileVersion;
    }
}
