package ish.de.ibm.com.bluepostboxsdk.model;

/**
 * Link row that pairs one provider row with one language row by row id. Both ids read 0 until set.
 */
public class ProviderAndLanguage extends BaseIdentity {
	private long languageRowId;
	private long providerRowID;
	
	public long getLanguageRowId() {
		return languageRowId;
	}
		
	public long getProviderRowID() {
		return providerRowID;
	}
	
	public void setLanguageRowId(long pLanguageRowId) {
		languageRowId = pLanguageRowId;
	}
	
	public void setProviderRowID(long pProviderRowID) {
		providerRowID = pProviderRowID;
	}
}
