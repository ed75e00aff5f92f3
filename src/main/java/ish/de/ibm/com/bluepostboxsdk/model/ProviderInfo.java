/*
 * Extends Provider with detail data: short and long descriptions, encoding, a public key and its
 * URL, terms-of-service URLs, supported registrations and a default expiration period. It also
 * holds a checksum, last update time and template language. fillProviderData copies a fixed subset
 * of attributes from another Provider onto this object.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProviderInfo extends Provider {

	/**
	 * Not annotated, like lastUpdateTime and templateLanguage, so Gson uses the field name as the
	 * JSON key.
	 */
	private String checksum;
	
	@SerializedName("defaultExpirationPeriod")
    private int defaultExpirationPeriod;
	
	@SerializedName("description")
	private String description;
	
	@SerializedName("encoding")
	private String encoding;
	
	/**
	 * A long, so an unset time reads as 0.
	 */
	private long lastUpdateTime;
	
	@SerializedName("longDescription")
	private String longDescription;
	
	@SerializedName("publicKey")
	private String publicKey;
	
	@SerializedName("publicKeyURL")
	private String publicKeyUrl;

	/**
	 * Has no initializer, so it stays null until set, unlike the lists Provider starts empty.
	 */
	@SerializedName("supportedRegistrations")
	private List<Registration> supportedRegistrations;
	
	private String templateLanguage;

	@SerializedName("tosURL")
	private String tosUrl;
	
	/**
	 * Held alongside the single tosUrl; the two are set independently and nothing keeps them in
	 * step.
	 */
	@SerializedName("tosURLArray")
	private List<TosUrl> tosUrlArray;
	
	/**
	 * Copies display name, full name, icon, type, the master key flag, the password flag and both
	 * supported lists from pProvider. A null argument returns with nothing changed. providerID,
	 * defaultLanguage, activeSync, isDefault, multiClientAllowed and requiresNewRegistrationFlow
	 * keep their current values. The two lists are shared by reference, so both objects then hold
	 * the same list instances.
	 */
	public void fillProviderData(final Provider pProvider) {
		if (pProvider == null) {
			return;
		}
		
		setDisplayName(pProvider.getDisplayName());
		setFullName(pProvider.getFullName());
		setIcon(pProvider.getIcon());
		setType(pProvider.getType());
		setEncryptedMasterKey(pProvider.getEncryptedMasterKey());
		setRequiresPassword(pProvider.requiresPassword());
		setSupportedCountries(pProvider.getSupportedCountries());
		setSupportedLanguages(pProvider.getSupportedLanguages());
	}
	
	public String getChecksum() {
		return checksum;
	}
	
	public int getDefaultExpirationPeriod() {
		return defaultExpirationPeriod;
	}
	
	public String getDescription() {
		return description;
	}

	public String getEncoding() {
		return encoding;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getLongDescription() {
		return longDescription;
	}
	public String getPublicKey() {
		return publicKey;
	}

	public String getPublicKeyUrl() {
		return publicKeyUrl;
	}

	public List<Registration> getSupportedRegistrations() {
		return supportedRegistrations;
	}

	public String getTemplateLanguage() {
		return templateLanguage;
	}

	public String getTosUrl() {
		return tosUrl;
	}

	public List<TosUrl> getTosUrlArray() {
		return tosUrlArray;
	}
	
	public void setChecksum(final String pChecksum) {
		checksum = pChecksum;
	}
	
	public void setDefaultExpirationPeriod(final int pDefaultExpirationPeriod) {
		defaultExpirationPeriod = pDefaultExpirationPeriod;
	}
	
	public void setDescription(final String pDescription) {
		description = pDescription;
	}

	public void setEncoding(final String pEncoding) {
		encoding = pEncoding;
	}

	public void setLastUpdateTime(final long pLastUpdateTime) {
		lastUpdateTime = pLastUpdateTime;
	}

	public void setLongDescription(final String pLongDescription) {
		longDescription = pLongDescription;
	}

	public void setPublicKey(final String pPublicKey) {
		publicKey = pPublicKey;
	}

	public void setPublicKeyUrl(final String pPublicKeyUrl) {
		publicKeyUrl = pPublicKeyUrl;
	}

	public void setSupportedRegistrations(final List<Registration> pSupportedRegistrations) {
		supportedRegistrations = pSupportedRegistrations;
	}

	public void setTemplateLanguage(final String pTemplateLanguage) {
		templateLanguage = pTemplateLanguage;
	}

	public void setTosUrl(final String pTosUrl) {
		tosUrl = pTosUrl;
	}

	public void setTosUrlArray(final List<TosUrl> pTosUrlArray) {
		tosUrlArray = pTosUrlArray;
	}
}
