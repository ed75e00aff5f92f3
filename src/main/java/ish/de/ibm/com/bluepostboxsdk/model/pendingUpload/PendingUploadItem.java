/*
 * A queue entry that records which stored item (a node, additional info or message, picked out by
 * fkID) still has to be uploaded, together with its create/update action, correlation ID, sent
 * status and timestamp. The constructor starts every entry as NotSent with action Create. The sent
 * status and timestamp together drive mustBeReuploaded, so an upload step is expected to set
 * Sending and stamp the time when it starts sending.
 */
package ish.de.ibm.com.bluepostboxsdk.model.pendingUpload;

import ish.de.ibm.com.bluepostboxsdk.operation.SaveMode;
import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.Constants;

public class PendingUploadItem extends BaseIdentity
{
	private SaveMode actionType;
	private String correlationID;
	private int fkID;
	private PendingUploadItemType itemType;
	private SentStatus sentStatus;
	private long timestamp;

	// -----------------------------------------------------------------------------

	public PendingUploadItem(PendingUploadItemType itemType, int fkID)
	{
		// Only the type and foreign ID are required; the correlation ID and timestamp stay null
		// and 0 until a setter fills them.
		super();
		this.itemType = itemType;
		this.fkID = fkID;
		this.sentStatus = SentStatus.NotSent;
		this.actionType = SaveMode.Create;
	}

	// -----------------------------------------------------------------------------

	public SaveMode getActionType()
	{
		return actionType;
	}

	public String getCorrelationID()
	{
		return correlationID;
	}

	public int getFkID()
	{
		return fkID;
	}

	public PendingUploadItemType getItemType()
	{
		return itemType;
	}

	public SentStatus getSentStatus()
	{
		return sentStatus;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	// -----------------------------------------------------------------------------

	public boolean isAdditionalInfo()
	{
		return itemType.equals(PendingUploadItemType.AdditionalInfo);
	}

	public boolean isMessage()
	{
		return this.itemType.equals(PendingUploadItemType.Message);
	}

	public boolean isNode()
	{
		return this.itemType.equals(PendingUploadItemType.Node);
	}

	public boolean isSending()
	{
		// The null check lets a status cleared through setSentStatus(null) count as not sending
		// instead of throwing.
		return sentStatus != null && sentStatus.equals(SentStatus.Sending);
	}

	public boolean mustBeReuploaded()
	{
		// True only for a Sending entry whose timestamp is at least SUBMISSION_REUPLOAD_TIME old:
		// with timestamp T and that constant C, it becomes true once the clock reaches T + C. An
		// entry whose timestamp was never set is compared against 0.
		return isSending() && getTimestamp() + Constants.SUBMISSION_REUPLOAD_TIME <= System.currentTimeMillis();
	}

	// -----------------------------------------------------------------------------

	public void setActionType(SaveMode actionType)
	{
		this.actionType = actionType;
	}

	public void setCorrelationID(String correlationID)
	{
		this.correlationID = correlationID;
	}

	public void setFkID(int fkID)
	{
		this.fkID = fkID;
	}

	public void setItemType(PendingUploadItemType itemType)
	{
		this.itemType = itemType;
	}

	public void setSentStatus(SentStatus sentStatus)
	{
		this.sentStatus = sentStatus;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	// -----------------------------------------------------------------------------
}
