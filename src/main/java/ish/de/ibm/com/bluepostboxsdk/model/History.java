/*
 * Records the outcome of one step of an operation for a client and provider. It holds the return
 * code, message and date, the step and type names, extra data and a correlation ID. Every value is
 * stored exactly as given, with no checks.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

public final class History extends BaseIdentity {
	
	/**
	 * Names the kinds of operation a record can describe. The type field below is a plain String,
	 * so nothing here ties it to these constants.
	 */
	public static enum HistoryType {
		REGISTRATION,
		PASSWORD_RESET,
		MIGRATION;
	}
    private String clientId;
    private String correlationID;
    private String extraData;
    private String providerID;
    /**
     * A primitive, so an unset code reads as 0.
     */
    private int returnCode;
    /**
     * Kept as an unparsed string, unlike the long dates in DataToSync.
     */
    private String returnDate;
    private String returnMessage;
    private String step;
    private String type;
    
    public String getClientId() {
		return clientId;
	}
	public String getCorrelationID() {
		return correlationID;
	}
	public String getExtraData() {
		return extraData;
	}
	public String getProviderID() {
		return providerID;
	}
	public int getReturnCode() {
		return returnCode;
	}
	public String getReturnDate() {
		return returnDate;
	}
	public String getReturnMessage() {
		return returnMessage;
	}
	public String getStep() {
		return step;
	}
	public String getType() {
		return type;
	}
    
    public void setClientId(final String pClientID) {
		clientId = pClientID;
	}
    public void setCorrelationID(final String pCorrelationID) {
		correlationID = pCorrelationID;
	}
    public void setExtraData(final String pExtraData) {
		extraData = pExtraData;
	}
    public void setProviderID(final String pProviderID) {
		providerID = pProviderID;
	}
    public void setReturnCode(final int pReturnCode) {
		returnCode = pReturnCode;
	}
    public void setReturnDate(final String pReturnDate) {
		returnDate = pReturnDate;
	}
    public void setReturnMessage(final String pReturnMessage) {
		returnMessage = pReturnMessage;
	}
    public void setStep(final String pStep) {
		step = pStep;
	}
    public void setType(final String pType) {
		type = pType;
	}
}
