/*
 * Holds one language's ISO code string alongside the members inherited from BaseIdentity.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

public class SupportedLanguage extends BaseIdentity {
	
	private String languageISO;

	public String getLanguageISO(){ return languageISO;}
	public void setLanguageISO(String languageISO){ this.languageISO = languageISO;}
}
