/*
 * Describes a node together with its parent and its root, each by a string ID and an int type. The
 * various constructors fill different subsets, leaving unset types at 0 and unset IDs at null.
 */
package ish.de.ibm.com.bluepostboxsdk.model.common.definitions;

public class NodeDefinition {

	private String nodeID;
	private String rootNodeID;
	private String parentNodeID;
	private int nodeType;
	private int rootNodeType;
	private int parentNodeType;

	public NodeDefinition(int nodeType) {
		this.nodeType = nodeType;
	}

	public NodeDefinition(int nodeType, int parentNodeType, int rootNodeType) {
		this(nodeType);
		this.parentNodeType = parentNodeType;
		this.rootNodeType = rootNodeType;
	}

	/**
	 * Here the leading int is the parent type, not the node type. For example, new
	 * NodeDefinition(5, "p") gives parentNodeType 5, parentNodeID "p" and nodeType 0, with both
	 * root fields unset.
	 */
	public NodeDefinition(int parentNodeType, String parentNodeID) {
		this.parentNodeID = parentNodeID;
		this.parentNodeType = parentNodeType;
	}

	public NodeDefinition(String nodeID, int nodeType) {
		this(nodeType);
		this.nodeID = nodeID;
	}

	/**
	 * Sets all three types through the three-int constructor first, then the three IDs in node,
	 * parent, root order.
	 */
	public NodeDefinition(String nodeID, String parentNodeID, String rootNodeID, int nodeType, int parentNodeType, int rootNodeType) {
		this(nodeType, parentNodeType, rootNodeType);
		this.nodeID = nodeID;
		this.parentNodeID = parentNodeID;
		this.rootNodeID = rootNodeID;
	}

	public String getNodeID() {
		return nodeID;
	}

	public int getNodeType() {
		return nodeType;
	}

	public String getParentNodeID() {
		return parentNodeID;
	}

	public int getParentNodeType() {
		return parentNodeType;
	}

	public String getRootNodeID() {
		return rootNodeID;
	}

	public int getRootNodeType() {
		return rootNodeType;
	}

	public void setNodeID(String nodeID) {
		this.nodeID = nodeID;
	}

	public void setNodeType(int nodeType) {
		this.nodeType = nodeType;
	}

	public void setParentNodeID(String parentNodeID) {
		this.parentNodeID = parentNodeID;
	}

	public void setParentNodeType(int parentNodeType) {
		this.parentNodeType = parentNodeType;
	}

	public void setRootNodeID(String rootNodeID) {
		this.rootNodeID = rootNodeID;
	}

	public void setRootNodeType(int rootNodeType) {
		this.rootNodeType = rootNodeType;
	}

}
