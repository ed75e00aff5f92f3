/*
 * A folder node in the photo tree, extending the shared structure fields with a name, message and
 * problem counts, an unread flag, an orphan flag, a status message and the supporting documents it
 * holds. The documents list starts out empty, not null, so isValid is false for a new folder until
 * documents are added or set. isRestructured depends only on the inherited node type.
 */
package ish.de.ibm.com.bluepostboxsdk.model.photo;

import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class Folder extends BaseStructureItem
{
	private boolean hasUnreadMessages;
	private boolean isOrphan;
	private int messagesCount;
	private String name;
	private int problemsCount;
	private StatusMessage statusMessage;
	/**
	 * Initialised to an empty list so that getSupportingDocuments returns a list callers can add
	 * to; setSupportingDocuments may replace it with null.
	 */
	private List<SupportingDocument> supportingDocuments = new ArrayList<>();

	// -----------------------------------------------------------------------------

	public int getMessagesCount()
	{
		return messagesCount;
	}

	public String getName()
	{
		return name;
	}

	public int getProblemsCount()
	{
		return problemsCount;
	}

	public StatusMessage getStatusMessage()
	{
		return statusMessage;
	}

	public List<SupportingDocument> getSupportingDocuments()
	{
		return supportingDocuments;
	}

	// -----------------------------------------------------------------------------

	public boolean hasUnreadMessages()
	{
		return hasUnreadMessages;
	}

	public boolean isOrphan()
	{
		return isOrphan;
	}

	public boolean isRestructured()
	{
		// node type 5 marks a restructured folder
		return getNodeType() == 5;
	}

	public boolean isValid()
	{
		// A folder counts as valid only when it holds at least one supporting document.
		return !CollectionUtils.isNullOrEmpty(supportingDocuments);
	}

	// -----------------------------------------------------------------------------

	public void setHasUnreadMessages(boolean hasUnreadMessages)
	{
		this.hasUnreadMessages = hasUnreadMessages;
	}

	public void setMessagesCount(int messagesCount)
	{
		this.messagesCount = messagesCount;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * This setter is named setOrphan, while the getter is isOrphan.
	 */
	public void setOrphan(boolean isOrphan)
	{
		this.isOrphan = isOrphan;
	}

	public void setProblemsCount(int problemsCount)
	{
		this.problemsCount = problemsCount;
	}

	public void setStatusMessage(StatusMessage statusMessage)
	{
		this.statusMessage = statusMessage;
	}

	public void setSupportingDocuments(List<SupportingDocument> supportingDocuments)
	{
		this.supportingDocuments = supportingDocuments;
	}

	// -----------------------------------------------------------------------------
}
