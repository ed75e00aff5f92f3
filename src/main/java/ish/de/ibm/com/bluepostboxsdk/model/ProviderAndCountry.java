package ish.de.ibm.com.bluepostboxsdk.model;

/**
 * Link row that pairs one provider row with one country row by row id. Both ids read 0 until set.
 */
public class ProviderAndCountry extends BaseIdentity {
	private long countryRowID;
	private long providerRowID;
	
	public long getCountryRowID() {
		return countryRowID;
	}
		
	public long getProviderRowID() {
		return providerRowID;
	}
	
	public void setCountryRowID(long pCountryRowID) {
		countryRowID = pCountryRowID;
	}
	
	public void setProviderRowID(long pProviderRowID) {
		providerRowID = pProviderRowID;
	}
}
