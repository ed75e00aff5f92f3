/*
 * Describes one registration option. It holds whether a second step is needed, the templates for
 * steps one and two, the retry limit and wait interval for that second step, the message shown for
 * it, and a hybrid encryption flag. Gson fills the annotated fields; providerInfoID has no
 * annotation and keeps its own name as key.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Registration extends BaseIdentity implements Serializable {

	@SerializedName("hybridEncryption")
    private boolean hybridEncryption;
    
	@SerializedName("maxRetriesTwoStep")
    private int maxRetriesTwoStep;
    
	@SerializedName("newCodeWaitInterval")
    private int newCodeWaitInterval;
    
	/**
	 * A long, unlike the int registrationID.
	 */
	private long providerInfoID;
    
	@SerializedName("registrationID")
    private int registrationID;
    
	@SerializedName("registrationTemplateStepOne")
    private RegistrationTemplate registrationTemplateStepOne;
    
	@SerializedName("registrationTemplateStepTwo")
    private RegistrationTemplate registrationTemplateStepTwo;
    
	@SerializedName("requiresTwoStep")
    private boolean requiresTwoStep;
    
	@SerializedName("twoStepMessage")
    private String twoStepMessage;
    
	/**
	 * Returns -1 in place of a stored 0, so a value missing from JSON (left at 0) reads as -1,
	 * while 3 stays 3. An explicit 0 and an unset value therefore look the same to callers. The
	 * setter still stores the raw value.
	 */
	public int getMaxRetriesTwoStep() {
		return (maxRetriesTwoStep == 0) ? -1 : maxRetriesTwoStep;
	}

	public int getNewCodeWaitInterval() {
		return newCodeWaitInterval;
	}

	public long getProviderInfoID() {
		return providerInfoID;
	}

	public int getRegistrationID() {
		return registrationID;
	}

	public RegistrationTemplate getRegistrationTemplateStepOne() {
		return registrationTemplateStepOne;
	}
	
	public RegistrationTemplate getRegistrationTemplateStepTwo() {
		return registrationTemplateStepTwo;
	}
	
	public String getTwoStepMessage() {
		return twoStepMessage;
	}
	
	public boolean isHybridEncryption() {
		return hybridEncryption;
	}
	
	public boolean requiresTwoStep() {
		return requiresTwoStep;
	}
	
	public void setHybridEncryption(final boolean pHybridEncryption) {
		hybridEncryption = pHybridEncryption;
	}
	
	public void setMaxRetriesTwoStep(final int pMaxRetriesTwoStep) {
		maxRetriesTwoStep = pMaxRetriesTwoStep;
	}

	/**
	 * Stores the value unchanged; this class fixes no unit for it.
	 */
	public void setNewCodeWaitInterval(final int pNewCodeWaitIntervall) {
		newCodeWaitInterval = pNewCodeWaitIntervall;
	}

	public void setProviderInfoID(final long pProviderInfoID) {
		providerInfoID = pProviderInfoID;
	}

	public void setRegistrationID(final int pRegistrationID) {
		registrationID = pRegistrationID;
	}

	public void setRegistrationTemplateStepOne(final RegistrationTemplate pRegistrationTemplateStepOne) {
		registrationTemplateStepOne = pRegistrationTemplateStepOne;
	}

	public void setRegistrationTemplateStepTwo(final RegistrationTemplate pRegistrationTemplateStepTwo) {
		registrationTemplateStepTwo = pRegistrationTemplateStepTwo;
	}

	public void setRequiresTwoStep(final boolean pRequiresTwoStep) {
		requiresTwoStep = pRequiresTwoStep;
	}

	public void setTwoStepMessage(final String pTwoStepMessage) {
		twoStepMessage = pTwoStepMessage;
	}
}
