package ish.de.ibm.com.bluepostboxsdk.model;

/**
 * A country a provider supports, by name.
 */
public class SupportedCountry extends BaseIdentity {
	private String countryName;

	public String getCountryName(){ return countryName;}
	public void setCountryName(String countryName){ this.countryName = countryName;}
}
