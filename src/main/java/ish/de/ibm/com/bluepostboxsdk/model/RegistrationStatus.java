/*
 * Holds one registration's client-side state: the server's response fields, the verification data
 * and code hint, and the current step. The step is stored as its name and turned back into
 * REGISTRATION_STATUS_STEP by getRegistrationStep on each read. Every is* check, isInPending and
 * getServerStatus go through that conversion, so a step must be set before any of them is called.
 * Resend timing combines startedDate with the wait interval from the nested Registration.
 * getServerStatus picks one of two step-to-code tables by the isStartedWithNewFlow flag, and clone
 * hands callers a separate object to change.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.concurrent.TimeUnit;

public class RegistrationStatus extends BaseIdentity implements Cloneable{
	private static String TAG = RegistrationStatus.class.getSimpleName();

	// Register Steps
	public enum REGISTRATION_STATUS_STEP {
		NotRegistered, Started, WaitingForKeysRequest, WaitingForKeys,KeysExchangeFailed, WaitingForSecondStep, WaitingForSecondStepResponse, BadSecondStep, Fail, SecondStepExpired,
		WaitForResendSecondStepRequestResponse, Completed, DeregisterStarted, DeregisterFailed, isMigrating
	}

	/**
	 * Kept as a name rather than the enum itself; setRegistrationStep writes it and
	 * getRegistrationStep parses it with valueOf, which throws if it is null or not an exact
	 * constant name.
	 */
	private String registrationStep; // String name() of REGISTRATION_STATUS_STEP

	// Server response fields
	private Registration registration;
	private int registrationId;
	private int templateId;
	private String providerId;
	private String correlationId;
	private String clientId;
	private String clientKey;
	private long startedDate;

	private RegistrationData registrationData;
	private RegistrationData verificationData;
	private String verificationCodeHint;
	private long verificationCodeExpiryDate;
	private boolean isDeleted;
	private String deregisterCorrelationId;
	private int returnCode;
	private String returnMessage;
	private long date;
	private int featureStatus;

	private boolean requiresTwoStepRegistration; // default: requiresTwoStepRegistration = false
	/**
	 * Only read and written through its getter and setter; the resend checks below measure elapsed
	 * time from startedDate, not from this value.
	 */
	private long waitingForSecondStepTimestamp;

	private int nrAvailableRetries = -1; // default value is -1

	private boolean isStartedWithNewFlow; // Does NOT come from server - flag to check if the client reverted to the old flow.
	public boolean isStartedWithNewFlow(){return isStartedWithNewFlow;}
	public void setStartedWithNewFlow(boolean isStartedWithNewFlow){ this.isStartedWithNewFlow = isStartedWithNewFlow;}

	private Integer retriesLeftCount;
	public Integer getRetriesLeftCount() {return retriesLeftCount;  }
	public void setRetriesLeftCount(Integer retriesLeftCount) { this.retriesLeftCount = retriesLeftCount; }

	// Falls back to nrAvailableRetries when the server sent no retries count
	public int getRetriesLeftCountForApp() {
		// A set value wins even when it is 0: with retriesLeftCount 0 and nrAvailableRetries 3 the
		// result is 0, with null it is 3, and with neither set it is -1.
		return retriesLeftCount != null ? retriesLeftCount.intValue() : nrAvailableRetries;
	}

	public String getDeregisterCorrelationId() {
		return deregisterCorrelationId;
	}

	public void setDeregisterCorrelationId(String deregisterCorrelationId) {
		this.deregisterCorrelationId = deregisterCorrelationId;
	}

	public int getNrAvailableRetries() {
		return nrAvailableRetries;
	}

	public void setNrAvailableRetries(int nrAvailableRetries) {
		this.nrAvailableRetries = nrAvailableRetries;
	}

	public long getStartedDate() {
		return startedDate;
	}

	public void setStartedDate(long startedDate) {
		this.startedDate = startedDate;
	}

	public long getWaitingForSecondStepTimestamp() {
		return waitingForSecondStepTimestamp;
	}

	public void setWaitingForSecondStepTimestamp(long waitingForSecondStepTimestamp) {
		this.waitingForSecondStepTimestamp = waitingForSecondStepTimestamp;
	}

	public boolean isTwoStepRegistration() {
		return requiresTwoStepRegistration;
	}

	public void seIsTwoStepRegistration(boolean isTwoStepRegistration) {
		this.requiresTwoStepRegistration = isTwoStepRegistration;
	}

	/**
	 * Returns 0 when no Registration is attached, otherwise the value that Registration carries.
	 */
	public int getMaxRetriesTwoStep() {
		int maxRetries = 0;
		if (registration != null) {
			maxRetries = registration.getMaxRetriesTwoStep();
		}
		return maxRetries;
	}

	/**
	 * Decided only by whether a code hint is present (non-null and non-empty), independent of the
	 * current registration step.
	 */
	public boolean isSecondStepRequired() {
		return (!StrUtils.isNullOrEmpty(verificationCodeHint));
	}

	public RegistrationData getVerificationData() {
		return verificationData;
	}

	public void setVerificationData(RegistrationData verificationData) {
		this.verificationData = verificationData;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * Returns the object produced by super.clone() cast to this type, or null after logging when
	 * CloneNotSupportedException is thrown, so callers must handle a null result.
	 */
	public RegistrationStatus clone(){
		RegistrationStatus registrationStatus = null;
		try{
			registrationStatus = (RegistrationStatus)super.clone();
		}catch(CloneNotSupportedException e){
			LoggingUtil.error(TAG, " .clone() not suported exception");
		}
		return registrationStatus;
	}

	public int getFeatureStatus() {
		return featureStatus;
	}

	public void setFeatureStatus(int featureStatus) {
		this.featureStatus = featureStatus;
	}

	/**
	 * True only for featureStatus exactly 1; the default 0 and every other value give false.
	 */
	public boolean isHalfRegistered() {
		return featureStatus == 1;
	}

	public String getVerificationCodeHint() {
		return verificationCodeHint;
	}

	public void setVerificationCodeHint(String verificationCodeHint) {
		this.verificationCodeHint = verificationCodeHint;
	}

	public long getVerificationCodeExpiryDate() {
		return verificationCodeExpiryDate;
	}

	public void setVerificationCodeExpiryDate(long verificationCodeExpiryDate) {
		this.verificationCodeExpiryDate = verificationCodeExpiryDate;
	}

	public boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public Registration getRegistration() {
		return registration;
	}

	public void setRegistration(Registration registration) {
		this.registration = registration;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}

	public int getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(int registrationId) {
		this.registrationId = registrationId;
	}

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientKey() {
		return clientKey;
	}

	public void setClientKey(String clientKey) {
		this.clientKey = clientKey;
	}

	/**
	 * Each is* check below compares one constant against getRegistrationStep, so with no step set
	 * it throws instead of returning false.
	 */
	public boolean isDeregisterStarted() {
		return this.getRegistrationStep().equals(REGISTRATION_STATUS_STEP.DeregisterStarted);
	}
	
	public boolean isDeregisterFailed() {
		return this.getRegistrationStep().equals(REGISTRATION_STATUS_STEP.DeregisterFailed);
	}
	
	public boolean isStarted() {
		return this.getRegistrationStep().equals(REGISTRATION_STATUS_STEP.Started);
	}

	public boolean isSecondStepExpired() {
		return this.getRegistrationStep().equals(REGISTRATION_STATUS_STEP.SecondStepExpired);
	}

	public boolean isWaitingForSecondStep() {
		return this.getRegistrationStep().equals(REGISTRATION_STATUS_STEP.WaitingForSecondStep);
	}

	public boolean isBadSecondStep() {
		return this.getRegistrationStep().equals(REGISTRATION_STATUS_STEP.BadSecondStep);
	}
	
	public boolean isCompleted() {
		return this.getRegistrationStep().equals(REGISTRATION_STATUS_STEP.Completed);
	}

	public boolean isNotRegistered() {
		return this.getRegistrationStep().equals(REGISTRATION_STATUS_STEP.NotRegistered);
	}

	public boolean isFailed() {
		return this.getRegistrationStep().equals(REGISTRATION_STATUS_STEP.Fail);
	}

	public boolean isKeysExchangeFailed() {
		return this.getRegistrationStep().equals(REGISTRATION_STATUS_STEP.KeysExchangeFailed);
	}
	
	public boolean isMigrating() {
		return this.getRegistrationStep().equals(REGISTRATION_STATUS_STEP.isMigrating);
	}
	
	public boolean isWaitingForSecondStepResponse() {
		return this.getRegistrationStep().equals(REGISTRATION_STATUS_STEP.WaitingForSecondStepResponse);
	}

	public boolean isWaitingForKeysRequest() {
		return this.getRegistrationStep().equals(REGISTRATION_STATUS_STEP.WaitingForKeysRequest);
	}

	public boolean isWaitingForKeys() {
		return this.getRegistrationStep().equals(REGISTRATION_STATUS_STEP.WaitingForKeys);
	}

	public boolean isWaitingForResendSecondStepRequestResponse() {
		return this.getRegistrationStep().equals(REGISTRATION_STATUS_STEP.WaitForResendSecondStepRequestResponse);
	}

	/**
	 * Stores the constant's toString(), which is its name because the enum does not override it; a
	 * null argument throws NullPointerException.
	 */
	public void setRegistrationStep(REGISTRATION_STATUS_STEP registrationStep) {
		this.registrationStep = registrationStep.toString();

	}
	
	/**
	 * Parses the stored name on every call: an unset step makes valueOf throw
	 * NullPointerException, an unknown name IllegalArgumentException.
	 */
	public REGISTRATION_STATUS_STEP getRegistrationStep() 
	{
		return REGISTRATION_STATUS_STEP.valueOf(registrationStep);
	}

	public void markAsWaitingForSecondStep() {
		this.setRegistrationStep(REGISTRATION_STATUS_STEP.WaitingForSecondStep);
	}

	public void markAsCompleted() {
		this.setRegistrationStep(REGISTRATION_STATUS_STEP.Completed);
	}

	public void markAsFail() {
		this.setRegistrationStep(REGISTRATION_STATUS_STEP.Fail);
	}

	public void markAsWaitingForKeysRequest() {
		this.setRegistrationStep(REGISTRATION_STATUS_STEP.WaitingForKeysRequest);
	}

	public RegistrationData getRegistrationData() {
		return registrationData;
	}

	public void setRegistrationData(RegistrationData registrationData) {
		this.registrationData = registrationData;
	}

	/**
	 * Allows a resend only in WaitingForSecondStep, BadSecondStep or SecondStepExpired, and only
	 * after the server's wait interval has passed since startedDate.
	 */
	public boolean isResendSecondStepRequestAllowed() {
		boolean result = false;
		// Stays 0 when no Registration is attached, so any positive time since startedDate is then
		// enough.
		long timeoutInMilliseconds = 0;

		// Server returns the wait interval in days
		if (registration != null) {
			timeoutInMilliseconds = TimeUnit.DAYS.toMillis(registration.getNewCodeWaitInterval());
		}
		long diff = System.currentTimeMillis() - startedDate;

		// This time interval recommended by server goes by without getting Resend Code response
		if ((isWaitingForSecondStep() || isBadSecondStep() || isSecondStepExpired()) && (diff > timeoutInMilliseconds)) {
			result = true;
		}

		return result;
	}

	/**
	 * Milliseconds left until the resend wait interval ends, counted from startedDate and without
	 * checking the step. It turns negative once the interval has passed: interval 1 day with
	 * startedDate 30 hours ago gives 86,400,000 - 108,000,000 = -21,600,000.
	 */
	public long getResendSecondStepTimeout()
	{
		long timeoutInMilliseconds = 0;

		// Server returns the wait interval in days
		if (registration != null) {
			timeoutInMilliseconds = TimeUnit.DAYS.toMillis(registration.getNewCodeWaitInterval());
		}
		return startedDate + timeoutInMilliseconds - System.currentTimeMillis();
	}

	public int getServerStatus() {
		// Chooses the code table by isStartedWithNewFlow, a client-side flag, so the same step
		// maps to different codes; Completed, for example, is 16 in the new flow and 6 in the old.
		return (isStartedWithNewFlow() ? getServerStatusForNewFlow(): getServerStatusForOldFlow());
	}
	
	/**
	 * True for every step other than NotRegistered, Completed and Fail, which includes failure
	 * steps such as KeysExchangeFailed, BadSecondStep and DeregisterFailed.
	 */
	public boolean isInPending() {
		return 	!this.getRegistrationStep().equals(REGISTRATION_STATUS_STEP.NotRegistered) && 
				!this.getRegistrationStep().equals(REGISTRATION_STATUS_STEP.Completed) &&
				!this.getRegistrationStep().equals(REGISTRATION_STATUS_STEP.Fail);
	}
	
	// Maps the local registration step to the server status code; -1 if it has none
	private int getServerStatusForNewFlow()
	{
		int status = -1;
		REGISTRATION_STATUS_STEP rStep = getRegistrationStep();
					
		// Only seven steps have codes here. The new-flow numbers 12 to 16 put the two second-step
		// steps before the two key steps, the reverse of the old table's order.
		switch (rStep) {
		case NotRegistered: status = 0; break;
		case Started: status = 1; break;

		case WaitingForSecondStep:	status = 12; break;
		case WaitingForSecondStepResponse: status = 13; break;

		case WaitingForKeysRequest: status = 14; break;
		case WaitingForKeys: status = 15; break;
			
		case Completed:	status = 16; break;

		 
		default:
		    status = -1;
		}
		return status;
	}
	
	/**
	 * Old-flow table: codes 0 to 6 run NotRegistered, Started, the key steps, the second-step
	 * steps, then Completed; failure, expiry, resend, deregistration and migration steps all map
	 * to -1.
	 */
	private int getServerStatusForOldFlow() 
	{
		int status = -1;
		REGISTRATION_STATUS_STEP rStep = getRegistrationStep();
	
		switch (rStep) {
		case NotRegistered: status = 0; break;
		case Started: status = 1; break;

		case WaitingForKeysRequest: status = 2; break;
		case WaitingForKeys: status = 3; break;
		case WaitingForSecondStep:	status = 4; break;
		case WaitingForSecondStepResponse: status = 5; break;
		case Completed:	status = 6; break;
		 
		default:
		    status = -1;
		}
		return status;
	}
}
