/*
 * Identifies an attachment either by type or by ID, depending on the constructor used. Because the
 * type is an Integer, it stays null when only an ID is given.
 */
package ish.de.ibm.com.bluepostboxsdk.model.common.definitions;

public class AttachmentDefinition {

	private String attachmentID;
	private Integer attachmentType;

	/**
	 * The int is autoboxed into the Integer field, and the ID stays null.
	 */
	public AttachmentDefinition(int attachmentType) {
		this.attachmentType = attachmentType;
	}

	public AttachmentDefinition(String attachmentID) {
		this.attachmentID = attachmentID;
	}

	public String getAttachmentID() {
		return attachmentID;
	}

	public Integer getAttachmentType() {
		return attachmentType;
	}

	public void setAttachmentID(String attachmentID) {
		this.attachmentID = attachmentID;
	}

	public void setAttachmentType(Integer attachmentType) {
		this.attachmentType = attachmentType;
	}

}
