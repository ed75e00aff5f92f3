/*
 * Builds additional-info definitions from different subsets of the context fields. Any int field
 * left unset stays 0, and any ID left unset stays null.
 */
package ish.de.ibm.com.bluepostboxsdk.model.common.definitions;

public class AdditionalInfoDefinition extends BaseDataDefinition {

	public AdditionalInfoDefinition(int contextType, int contextRootType) {
		setContextType(contextType);
		setContextRootType(contextRootType);
	}

	public AdditionalInfoDefinition(String contextID, int contextType) {
		setContextID(contextID);
		setContextType(contextType);
	}

	/**
	 * Sets both types first through the two-int constructor, then both IDs.
	 */
	public AdditionalInfoDefinition(String contextID, String contextRootID, int contextType, int contextRootType) {
		this(contextType, contextRootType);
		setContextID(contextID);
		setContextRootID(contextRootID);
	}
}
