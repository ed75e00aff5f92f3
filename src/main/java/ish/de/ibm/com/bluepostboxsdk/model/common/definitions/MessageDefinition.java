/*
 * Describes a message by context fields and an optional message ID, and carries its own attachment
 * definitions container.
 */
package ish.de.ibm.com.bluepostboxsdk.model.common.definitions;

public class MessageDefinition extends BaseDataDefinition {

	private AttachmentsDefinitions attachmentsDefinitions;
	private String messageID;

	/**
	 * Every public constructor goes through this one via the two-int constructor, so the
	 * attachments container always starts empty rather than null.
	 */
	private MessageDefinition() {
		attachmentsDefinitions = new AttachmentsDefinitions();
	}

	public MessageDefinition(int contextType, int contextRootType) {
		this();
		setContextType(contextType);
		setContextRootType(contextRootType);
	}

	/**
	 * This overload and the next differ only in argument order: (String, int, String, int) here
	 * against (String, String, int, int) there. This one sets the context ID, while the next sets
	 * the message ID and leaves the context ID null.
	 */
	public MessageDefinition(String contextID, int contextType, String contextRootID, int contextRootType) {
		this(contextType, contextRootType);
		setContextID(contextID);
		setContextRootID(contextRootID);
	}

	public MessageDefinition(String messageID, String contextRootID, int contextType, int contextRootType) {
		this(contextType, contextRootType);
		this.messageID = messageID;
		setContextRootID(contextRootID);
		setContextRootType(contextRootType);
	}

	public AttachmentsDefinitions getAttachmentsDefinitions() {
		return attachmentsDefinitions;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setAttachmentsDefinitions(AttachmentsDefinitions attachmentsDefinitions) {
		this.attachmentsDefinitions = attachmentsDefinitions;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

}
