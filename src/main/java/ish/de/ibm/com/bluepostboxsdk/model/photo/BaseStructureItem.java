/*
 * Base holder for a tree node (Folder and Photo both extend it): its row ID, position index, item
 * ID, numeric node type, the node it refers to and the submission ID. It has no behaviour of its
 * own. Subclasses read the node type, for example Folder.isRestructured.
 */
package ish.de.ibm.com.bluepostboxsdk.model.photo;

public class BaseStructureItem
{
	private int id;
	private int index;
	private String itemID;
	/**
	 * A raw int with no enum behind it; Folder.isRestructured compares it against a fixed value.
	 */
	private int nodeType;
	/**
	 * Together with referenceNodeType, names another node by ID and type rather than by object
	 * reference.
	 */
	private String referenceNodeID;
	private int referenceNodeType;
	/**
	 * Kept as a String here, unlike the int submissionID that Barcode uses.
	 */
	private String submissionID;

	// -----------------------------------------------------------------------------

	public int getId()
	{
		return id;
	}

	public int getIndex()
	{
		return index;
	}

	public String getItemID()
	{
		return itemID;
	}

	public int getNodeType()
	{
		return nodeType;
	}

	public String getReferenceNodeID()
	{
		return referenceNodeID;
	}

	public int getReferenceNodeType()
	{
		return referenceNodeType;
	}

	public String getSubmissionID()
	{
		return submissionID;
	}

	// -----------------------------------------------------------------------------

	public void setId(int id)
	{
		this.id = id;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public void setItemID(String itemID)
	{
		this.itemID = itemID;
	}

	public void setNodeType(int nodeType)
	{
		this.nodeType = nodeType;
	}

	public void setReferenceNodeID(String referenceNodeID)
	{
		this.referenceNodeID = referenceNodeID;
	}

	public void setReferenceNodeType(int referenceNodeType)
	{
		this.referenceNodeType = referenceNodeType;
	}

	public void setSubmissionID(String submissionID)
	{
		this.submissionID = submissionID;
	}

	// -----------------------------------------------------------------------------
}
