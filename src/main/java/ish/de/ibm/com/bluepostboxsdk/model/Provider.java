/*
 * Models a provider: names, icon, type code, default language, supported countries and languages,
 * and flags for password, master key encryption, multi-client use, sync, default choice and the
 * registration flow. Gson fills the annotated fields from the JSON keys in their annotations. The
 * image URL methods hand StrUtils.getString the static base URL from BpbConfig, an image path, the
 * icon name and a density bucket. That bucket is either DeviceUtils.DENSITY_BUCKET or one passed
 * in by the caller. clone gives a copy through super.clone.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.utils.DeviceUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Provider extends BaseIdentity implements Serializable, Cloneable {
	private static final String TAG = Provider.class.getSimpleName();
	
    /**
     * Starts as true for objects built through this class's field initializers; every other flag
     * starts as false.
     */
    @SerializedName("activeSync")
    private boolean activeSync = true;

    @SerializedName("defaultLanguage")
    private String defaultLanguage;

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("encryptedMasterKey")
    private boolean encryptedMasterKey;

    @SerializedName("fullName")
    private String fullName;

    @SerializedName("icon")
    private String icon;

    /**
     * Not annotated, so Gson uses isDefault itself as the JSON key.
     */
    private boolean isDefault;

    @SerializedName("multiClientAllowed")
    private boolean multiClientAllowed;

    @SerializedName("providerID")
    private String providerID;

    @SerializedName("requiresNewRegistrationFlow")
    private boolean requiresNewRegistrationFlow;

    @SerializedName("requiresPassword")
    private boolean requiresPassword;

    /**
     * Both lists start empty rather than null, but the setters can replace them with null.
     */
    @SerializedName("supportedCountries")
    private List<String> supportedCountries = new ArrayList<>();

    @SerializedName("supportedLanguages")
    private List<String> supportedLanguages = new ArrayList<>();

    @SerializedName("type")
    private int type;
    
    /**
     * If super.clone() raises CloneNotSupportedException, the error is logged and null is
     * returned, so callers must check the result.
     */
    @Override
    public Provider clone() {
        Provider newProvider = null;
        try {
            newProvider = (Provider) super.clone();
        } catch (CloneNotSupportedException e) {
        	LoggingUtil.error(TAG, " .clone() not suported exception");
        }
        return newProvider;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean getEncryptedMasterKey() {
        return encryptedMasterKey;
    }

    public String getFullName() {
        return fullName;
    }

    public String getIcon() {
        return icon;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    /**
     * Reads multiClientAllowed; the getter is spelled Multiclient while the setter is spelled
     * MultiClient.
     */
    public boolean getMulticlientAllowed() {
        return multiClientAllowed;
    }

    /**
     * Passes StrUtils.getString these pieces in order: the base URL, resources/images/, icon, an
     * underscore, DeviceUtils.DENSITY_BUCKET and .png. For example, icon logo with bucket x2 gives
     * the pieces logo, _, x2, .png after the path. A null icon is passed through unchanged.
     */
    public String getNormalImageUrl() {
        return StrUtils.getString(BpbConfig.getStaticResourcesBaseUrl(), "resources/images/", icon, "_", DeviceUtils.DENSITY_BUCKET, ".png");
    }

    /**
     * Same pieces as getNormalImageUrl, but the density bucket comes from the caller instead of
     * DeviceUtils.
     */
    public String getNormalImageUrlForTablet(String densityBucket) {
        return StrUtils.getString(BpbConfig.getStaticResourcesBaseUrl(), "resources/images/", icon, "_", densityBucket, ".png");
    }

    public String getProviderID() {
        return providerID;
    }

    /**
     * Inserts small and a second underscore between the icon and the bucket. For example, icon
     * logo with bucket x2 gives logo, _, small, _, x2, .png after the path.
     */
    public String getSmallImageUrl() {
        return StrUtils.getString(BpbConfig.getStaticResourcesBaseUrl(), "resources/images/", icon, "_", "small", "_", DeviceUtils.DENSITY_BUCKET, ".png");
    }
    
    /**
     * Small-image variant with a density bucket supplied by the caller.
     */
    public String getSmallImageUrlForTablet(String densityBucket) {
        return StrUtils.getString(BpbConfig.getStaticResourcesBaseUrl(), "resources/images/", icon, "_", "small", "_", densityBucket, ".png");
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this provider.
     */
    public List<String> getSupportedCountries() {
        return supportedCountries;
    }

    /**
     * Also returns the stored list itself rather than a copy.
     */
    public List<String> getSupportedLanguages() {
        return supportedLanguages;
    }

    public int getType() {
        return type;
    }

    public boolean isActiveSync() {
        return activeSync;
    }

    public boolean requiresNewRegistrationFlow() {
        return requiresNewRegistrationFlow;
    }

    public boolean requiresPassword() {
        return requiresPassword;
    }

    public void setActiveSync(final boolean pActiveSync) {
        activeSync = pActiveSync;
    }

    public void setDefaultLanguage(final String pDefaultLanguage) {
        defaultLanguage = pDefaultLanguage;
    }

    public void setDisplayName(final String pDisplayName) {
        displayName = pDisplayName;
    }

    public void setEncryptedMasterKey(final boolean pEncryptedMasterKey) {
        encryptedMasterKey = pEncryptedMasterKey;
    }

    public void setFullName(final String pFullName) {
        fullName = pFullName;
    }

    public void setIcon(final String pIcon) {
        icon = pIcon;
    }

    public void setIsDefault(final boolean pIsDefault) {
        isDefault = pIsDefault;
    }

    public void setMultiClientAllowed(final boolean pMultiClientAllowed) {
        multiClientAllowed = pMultiClientAllowed;
    }

    public void setProviderID(final String pProviderID) {
        providerID = pProviderID;
    }

    public void setRequiresNewRegistrationFlow(final boolean pRequiresNewRegistrationFlow) {
        requiresNewRegistrationFlow = pRequiresNewRegistrationFlow;
    }

    public void setRequiresPassword(final boolean pRequiresPassword) {
        requiresPassword = pRequiresPassword;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here; passing null
     * replaces the initial empty list.
     */
    public void setSupportedCountries(final List<String> pSupportedCountries) {
        supportedCountries = pSupportedCountries;
    }

    public void setSupportedLanguages(final List<String> pSupportedLanguages) {
        supportedLanguages = pSupportedLanguages;
    }

    public void setType(final int pType) {
        type = pType;
    }
}
