package ish.de.ibm.com.bluepostboxsdk.model;

/**
 * One entry of a provider's terms-of-service URL list, read from the provider info JSON.
 */
public class TosUrl {
	private String language;
	private String url;
}
