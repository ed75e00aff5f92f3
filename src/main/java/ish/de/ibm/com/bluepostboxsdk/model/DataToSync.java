/*
 * Carries sync state for one item, identified by client, provider, message, attachment and node
 * IDs plus a node type code. The state is three flags (read, archived, deleted) and the read and
 * archive dates. No field has a Gson annotation, so any JSON mapping uses the field names as
 * written.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

public class DataToSync extends BaseIdentity {
	/**
	 * Dates are plain longs, so an unset date reads as 0 rather than null.
	 */
	private long archivedDate;
	private String attachmentID;
	private String clientID;
	/**
	 * The three flags are Boolean objects, so null stays distinct from false. Unboxing an unset
	 * flag into a boolean throws NullPointerException.
	 */
	private Boolean isArchived;
	private Boolean isDeleted;
	private Boolean isRead;
	private String messageID;
	private String nodeID;
	/**
	 * A bare int code; nothing here checks its range.
	 */
	private int nodeType;
	private String providerID;
	private long readDate;
	
	public long getArchivedDate() {
		return archivedDate;
	}
	
	public String getAttachmentID() {
		return attachmentID;
	}
	
	public String getClientID() {
		return clientID;
	}

	public Boolean getIsArchived() {
		return isArchived;
	}
	
	public Boolean getIsDeleted() {
		return isDeleted;
	}
	
	public Boolean getIsRead() {
		return isRead;
	}
	
	public String getMessageID() {
		return messageID;
	}
	
	public String getNodeID() {
		return nodeID;
	}
	
	public int getNodeType() {
		return nodeType;
	}

	public String getProviderID() {
		return providerID;
	}
	
	public long getReadDate() {
		return readDate;
	}
	
	public void setArchivedDate(long pArchivedDate) {
		archivedDate = pArchivedDate;
	}
	
	public void setAttachmentID(String pAttachmentID) {
		attachmentID = pAttachmentID;
	}
	
	public void setClientID(String pClientID) {
		clientID = pClientID;
	}

	public void setIsArchived(Boolean pArchived) {
		isArchived = pArchived;
	}
	
	public void setIsDeleted(Boolean pIsDeleted) {
		isDeleted = pIsDeleted;
	}
	
	public void setIsRead(Boolean pIsRead) {
		isRead = pIsRead;
	}

	public void setMessageID(String pMessageID) {
		messageID = pMessageID;
	}

	public void setNodeID(String pNodeID) {
		nodeID = pNodeID;
	}
	
	public void setNodeType(int pNodeType) {
		nodeType = pNodeType;
	}

	public void setProviderID(String pProviderID) {
		providerID = pProviderID;
	}

	public void setReadDate(long pReadDate) {
		readDate = pReadDate;
	}
}
