/*
 * Describes a context and a context root, each by a string ID and an int type. Subclass
 * constructors choose which of these to fill. Unset types read 0 and unset IDs read null.
 */
package ish.de.ibm.com.bluepostboxsdk.model.common.definitions;

public abstract class BaseDataDefinition {

	private int contextRootType;
	private int contextType;
	private String contextID;
	private String contextRootID;

	public String getContextID() {
		return contextID;
	}

	public String getContextRootID() {
		return contextRootID;
	}

	public int getContextRootType() {
		return contextRootType;
	}

	public int getContextType() {
		return contextType;
	}

	public void setContextID(String contextID) {
		this.contextID = contextID;
	}

	public void setContextRootID(String contextRootID) {
		this.contextRootID = contextRootID;
	}

	public void setContextRootType(int contextRootType) {
		this.contextRootType = contextRootType;
	}

	public void setContextType(int contextType) {
		this.contextType = contextType;
	}

}
