package ish.de.ibm.com.bluepostboxsdk.model;

public class MessageStatus {
	private String correlationId;
	private long date;
	private String messageAction;
	
	public String getCorrelationId() {
		return correlationId;
	}

	public long getDate() {
		return date;
	}

	public String getMessageAction() {
		return messageAction;
	}

	/**
	 * These checks compare messageAction with the exact, case-sensitive constant name. If
	 * messageAction is null they throw NullPointerException.
	 */
	public boolean isArchived() {
		return getMessageAction().equals(HistoryStatus.Archived.toString());
	}

	public boolean isRead() {
		return getMessageAction().equals(HistoryStatus.Read.toString());
	}

	public boolean isReceived() {
		return getMessageAction().equals(HistoryStatus.Received.toString());
	}

	public boolean isRestored() {
		return getMessageAction().equals(HistoryStatus.Restored.toString());
	}

	public void setCorrelationId(final String pCorrelationId) {
		correlationId = pCorrelationId;
	}

	public void setDate(final long pDate) {
		date = pDate;
	}

	public void setMessageAction(final String pMessageAction) {
		messageAction = pMessageAction;
	}

	/**
	 * The constant names are the strings matched against messageAction, so renaming a constant
	 * breaks the is...() checks.
	 */
	public static enum HistoryStatus {
		Received,
		Read,
		Archived,
		Restored
	}
}
