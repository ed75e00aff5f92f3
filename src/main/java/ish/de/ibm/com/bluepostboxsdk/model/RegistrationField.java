/*
 * Describes one input field of a registration template. It holds a key, display name, index, type
 * code, format string, mandatory flag, and a validation string with its error text. Gson fills the
 * annotated fields; registrationTemplateID has no annotation, so Gson maps it under its own name.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegistrationField extends BaseIdentity implements Serializable {

	@SerializedName("displayName")
    private String displayName;
    
	@SerializedName("format")
    private String format;
    
	/**
	 * Stored as given; nothing here keeps indexes unique or ordered within a template.
	 */
	@SerializedName("index")
    private int index;
    
	@SerializedName("key")
    private String key;
    
	@SerializedName("mandatory")
    private boolean mandatory;
    
	private int registrationTemplateID;
    
	/**
	 * A bare int code whose range is not checked.
	 */
	@SerializedName("type")
    private int type;
    
	@SerializedName("validation")
    private String validation;
    
	@SerializedName("validationError")
    private String validationError;

	public String getDisplayName() {
		return displayName;
	}

	public String getFormat() {
		return format;
	}

	public int getIndex() {
		return index;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Uses the get prefix rather than is, unlike the flag getters in Registration.
	 */
	public boolean getMandatory() {
		return mandatory;
	}

	public int getRegistrationTemplateID() {
		return registrationTemplateID;
	}

	public int getType() {
		return type;
	}

	public String getValidation() {
		return validation;
	}

	public String getValidationError() {
		return validationError;
	}
	
	public void setDisplayName(final String pDisplayName) {
		displayName = pDisplayName;
	}

	public void setFormat(final String pFormat) {
		format = pFormat;
	}

	public void setIndex(final int pIndex) {
		index = pIndex;
	}

	public void setKey(final String pKey) {
		key = pKey;
	}

	public void setMandatory(final boolean pMandatory) {
		mandatory = pMandatory;
	}

	public void setRegistrationTemplateID(final int pRegistrationTemplateID) {
		registrationTemplateID = pRegistrationTemplateID;
	}

	public void setType(final int pType) {
		type = pType;
	}

	public void setValidation(final String pValidation) {
		validation = pValidation;
	}

	public void setValidationError(final String pValidationError) {
		validationError = pValidationError;
	}
}
