/*
 * Describes a registration template: its id, a numeric type code, the list of RegistrationField
 * entries, the registration it belongs to and a step value kept as a string. Gson maps templateID,
 * templateType and registrationFields from JSON keys named by their @SerializedName annotations.
 * isForm, isBarcode and isNPA each test the type code against one value.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RegistrationTemplate extends BaseIdentity implements Serializable
{
	/**
	 * The step setter takes a plain String, so nothing ties registrationTemplateStep to these
	 * constants.
	 */
	public enum REGISTRATION_TEMPLATE_STEP {
		One, Two
	}
	
	@SerializedName("templateID")
	private int templateID;
	@SerializedName("templateType")
	private int templateType; 	//  1 is form, 2 is barcode, 3 is NPA.

	private long registrationID;
	@SerializedName("registrationFields")
	private List<RegistrationField> registrationFields;
	
	private String registrationTemplateStep;
	
	public int getTemplateID() {
		return templateID;
	}
	
	public void setTemplateID(int templateID) {
		this.templateID = templateID;
	}
	
	public int getTemplateType() {
		return templateType;
	}

	/**
	 * Each check matches one exact code, so a type outside 1 to 3, including the default 0, makes
	 * all three false.
	 */
	public boolean isForm()	{ return templateType == 1; }
	public boolean isBarcode() { return templateType == 2; }
	public boolean isNPA() { return templateType == 3; }
	
	public void setTemplateType(int templateType) {
		this.templateType = templateType;
	}

	

	public long getRegistrationID() {
		return registrationID;
	}

	public void setRegistrationID(long registrationID) {
		this.registrationID = registrationID;
	}

	public String getRegistrationTemplateStep() { return registrationTemplateStep; }
	public void setRegistrationTemplateStep(String registrationTemplateStep) {
			this.registrationTemplateStep =  registrationTemplateStep;
	}

	public List<RegistrationField> getRegistrationFields() {
		return registrationFields;
	}

	public void setRegistrationFields(List<RegistrationField> registrationFields) {
		this.registrationFields = registrationFields;
	}
}
