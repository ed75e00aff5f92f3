/*
 * Plain holder for a settingKey and settingValue plus the inherited local id; the no-argument
 * constructor leaves both strings null until the setters fill them.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

/**
 * One stored key/value setting.
 */
public class Setting extends BaseIdentity {
	private String settingKey;
	private String settingValue;

	public Setting(){}
	public Setting(String settingKey, String settingValue){ this.settingKey = settingKey; this.settingValue = settingValue;}

	public String getSettingKey(){ return settingKey;}
	public void setSettingKey(String settingKey){ this.settingKey = settingKey;}
	public String getSettingValue(){ return settingValue;}
	public void setSettingValue(String settingValue){ this.settingValue = settingValue;}
}
