/*
 * Holds one AdditionalInfo entry together with a node index and parent and reference node IDs.
 * BaseMedicalRecordSection subclasses receive lists of these in readDataFromRelatedDetails to fill
 * a section.
 */
package ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details;

import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;

import java.io.Serializable;

public class MedicalRecordDetails implements Serializable {

	/* represents an entry in the section */private AdditionalInfo additionalInfo;
	/**
	 * Stays 0 when never set, since it is a primitive int.
	 */
	private int nodeIndex;
	private String parentNodeID;
	private String referenceNodeID;

	public AdditionalInfo getAdditionalInfo() {
		return this.additionalInfo;
	}

	public int getNodeIndex() {
		return this.nodeIndex;
	}

	public String getParentNodeID() {
		return this.parentNodeID;
	}

	public String getReferenceNodeID() {
		return this.referenceNodeID;
	}

	public void setAdditionalInfo(final AdditionalInfo additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public void setNodeIndex(final int index) {
		this.nodeIndex = index;
	}

	public void setParentNodeID(final String parentNodeId) {
		this.parentNodeID = parentNodeId;
	}

	public void setReferenceNodeID(final String referenceNodeId) {
		this.referenceNodeID = referenceNodeId;
	}

}
