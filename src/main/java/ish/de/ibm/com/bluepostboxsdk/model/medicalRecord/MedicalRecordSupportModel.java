/*
 * Static helpers that build the nodes and AdditionalInfo entries making up a medical record, and
 * read a summary back from stored entries. A record starts with a root node from
 * createNewRootNodeForCustomMedicalRecord; each child node's ID is its parent's ID plus a suffix,
 * and its root fields are copied from the parent's parent. Entries come from
 * createCustomAdditionalInfo or createDTAdditionalInfo, which take client and provider IDs from
 * the default registration and context fields from the target node. The node and entry builders
 * throw when no default registration exists. createMedicalRecordLiteFromAdditionalInfo goes the
 * other way, folding a flat entry list into a MedicalRecordLite.
 */
package ish.de.ibm.com.bluepostboxsdk.model.medicalRecord;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.utils.BluePostBoxSdkUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.MedicalRecordUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Medical record data is stored as nodes and their AdditionalInfo entries. Node types: 40 - root node of a medical
 * record. 30 - section parent nodes (discussed topics, personal note, section title). 33 - unique node of each
 * DiscussedTopic element. The context type of an AdditionalInfo is the node type of the node it belongs to.
 */

public class MedicalRecordSupportModel {

	// Prevent instance creation.
	private MedicalRecordSupportModel() {
	}

	/**
	 * Builds a single-value entry for the given node, with its context root taken from the node's
	 * parent fields. It throws before creating anything if there is no default registration. A
	 * null caption leaves captions unset, and the context type copies the node's type.
	 */
	public static AdditionalInfo createCustomAdditionalInfo(final Node node, final String key, final String value, Caption caption,
			final AdditionalInfoFormatType type, final AdditionalInfoImportance importance, final int index) {

		final RegistrationStatus registrationStatus = RegistrationBridge.getInstance().fetchDefaultRegistration();
		if (registrationStatus == null) {
			throw BluePostBoxError.noDefaultRegistrationError();
		}

		final AdditionalInfo keyValueStore = new AdditionalInfo();
		keyValueStore.setClientID(registrationStatus.getClientId());
		keyValueStore.setProviderID(registrationStatus.getProviderId());

		final AdditionalInfoValue additionalInfoValue = new AdditionalInfoValue();
		additionalInfoValue.setValue(value);
		additionalInfoValue.setFormatType(type);

		keyValueStore.setKey(key);
		keyValueStore.addValue(additionalInfoValue);

		if (caption != null) {
			// The one caption is wrapped in a one-element list.
			keyValueStore.setCaptions(new ArrayList<Caption>() {
				{
					add(caption);
				}
			});
		}

		keyValueStore.setContextType(node.getNodeType());
		keyValueStore.setImportance(importance);

		return fillGenericAdditionalInfoToMRAdditionalInfo(node, keyValueStore, index);
	}

	/**
	 * Same as createCustomAdditionalInfo except in the final fill step, which takes the context
	 * root from the node's root fields. For a node made by createNewNodeForCustomMedicalRecord,
	 * that means the parent's parent rather than the parent.
	 */
	public static AdditionalInfo createDTAdditionalInfo(final Node node, final String key, final String value, Caption caption,
			final AdditionalInfoFormatType type, final AdditionalInfoImportance importance, final int index) {

		final RegistrationStatus registrationStatus = RegistrationBridge.getInstance().fetchDefaultRegistration();
		if (registrationStatus == null) {
			throw BluePostBoxError.noDefaultRegistrationError();
		}

		final AdditionalInfo keyValueStore = new AdditionalInfo();
		keyValueStore.setClientID(registrationStatus.getClientId());
		keyValueStore.setProviderID(registrationStatus.getProviderId());

		final AdditionalInfoValue additionalInfoValue = new AdditionalInfoValue();
		additionalInfoValue.setValue(value);
		additionalInfoValue.setFormatType(type);

		keyValueStore.setKey(key);
		keyValueStore.addValue(additionalInfoValue);

		if (caption != null) {
			keyValueStore.setCaptions(new ArrayList<Caption>() {
				{
					add(caption);
				}
			});
		}

		keyValueStore.setContextType(node.getNodeType());
		keyValueStore.setImportance(importance);

		return fillGenericAdditionalInfoToMRAdditionalInfoForDiscussedTopicsNode(node, keyValueStore, index);
	}

	static AdditionalInfo createIconTypeAdditionalInfo(final Node node, final String iconType, final int index) {

		return createCustomAdditionalInfo(node, "iconType", iconType, null, AdditionalInfoFormatType.STRING,
				AdditionalInfoImportance.LOW, index);
	}

	/**
	 * createMedicalRecordLiteFromAdditionalInfo collects every value stored under medicalAreaID,
	 * not only the first.
	 */
	static AdditionalInfo createMedicalAreaAdditionalInfo(final Node node, final String areaId, final int index) {

		return createCustomAdditionalInfo(node, "medicalAreaID", areaId, null, AdditionalInfoFormatType.STRING,
				AdditionalInfoImportance.LOW, index);
	}

	/**
	 * Folds entries into a summary keyed by nodeID; additionalInfos must not be null. Entries with
	 * no values are skipped. A later personID entry overwrites an earlier one, medicalAreaID
	 * values accumulate, and other keys are used only when isInMedicalRecordContext is true,
	 * reading just their first value.
	 */
	public static MedicalRecordLite createMedicalRecordLiteFromAdditionalInfo(final String nodeID,
			final List<AdditionalInfo> additionalInfos) {

		final MedicalRecordLite medicalRecordLite = new MedicalRecordLite();
		medicalRecordLite.setMedicalRecordID(nodeID);
		// The area list starts empty, so the result never carries a null area list even when no
		// medicalAreaID entry exists.
		medicalRecordLite.setMedicalAreaIDs(new ArrayList<String>());

		for (final AdditionalInfo additionalInfo : additionalInfos) {
			if (CollectionUtils.isNullOrEmpty(additionalInfo.getValues())) {
				continue;
			}
			if ("personID".equals(additionalInfo.getKey())) {
				medicalRecordLite.setPersonID(additionalInfo.getValues().get(0).getValue());
			} else if ("medicalAreaID".equals(additionalInfo.getKey())) {
				for (AdditionalInfoValue areaIdValue : (List<AdditionalInfoValue>) additionalInfo.getValues()) {
					medicalRecordLite.getMedicalAreaIDs().add(areaIdValue.getValue());
				}
			} else if (additionalInfo.isInMedicalRecordContext()) {
				// Long.parseLong throws NumberFormatException when the entry's extra data is null
				// or not a whole number, which aborts the whole summary.
				MedicalRecordUtils.addKeyValueToMedicalRecords(medicalRecordLite, additionalInfo.getKey(), additionalInfo
						.getValues().get(0).getValue(), additionalInfo.getValues().get(0).getUnit(), additionalInfo.getValues().get(0)
						.getFormatType(), Long.parseLong(additionalInfo.getExtraData()), additionalInfo.getContextType());
			}
		}

		return medicalRecordLite;
	}

	// @formatter:off
	/**
	 * Generates a node with an ID based on its parent ID and given suffix.
	 * @param parentNode Parent node of the node to create
	 * @param contextType Type to set for the new node
	 * @param suffixForID Suffix to append to the parent node ID
	 * @param index Index to give the new node
	 * @return A new instance of a node
	 */
	// @formatter:on
	private static Node createNewNodeForCustomMedicalRecord(final Node parentNode, final int contextType, final String suffixForID,
			final int index) {

		// Fails before building the node when there is no default registration, so no half-filled
		// node is returned.
		final RegistrationStatus registrationStatus = RegistrationBridge.getInstance().fetchDefaultRegistration();

		if (registrationStatus == null) {
			throw BluePostBoxError.noDefaultRegistrationError();
		}

		final Node node = new Node();
		node.setClientID(registrationStatus.getClientId());
		node.setProviderID(registrationStatus.getProviderId());
		// For example, parent "R" with suffix "_DT" gives node ID "R_DT". A fixed suffix therefore
		// gives the same ID on every call for the same parent.
		node.setNodeID(parentNode.getNodeID() + suffixForID);
		node.setNodeType(contextType);
		node.setViewSelector(ViewSelector.MEDICALRECORD.getValue());
		node.setParentNodeID(parentNode.getNodeID());
		node.setParentNodeType(parentNode.getNodeType());
		// Root fields come from the parent's own parent fields, which
		// createNewRootNodeForCustomMedicalRecord never sets on a root node.
		node.setRootNodeID(parentNode.getParentNodeID());
		node.setRootNodeType(parentNode.getParentNodeType());
		node.setIndex(index);
		return node;
	}

	/**
	 * Creates a root node with a fresh unique ID, type 40 and index 1. Unlike child nodes, it gets
	 * no client or provider ID and needs no registration.
	 */
	public static Node createNewRootNodeForCustomMedicalRecord() {
		final Node rootNode = new Node();
		rootNode.setNodeID(BluePostBoxSdkUtils.generateUniqueIdentifier());
		rootNode.setNodeType(40);
		rootNode.setIndex(1);
		rootNode.setViewSelector(ViewSelector.MEDICALRECORD.getValue());
		return rootNode;
	}

	public static Node createNodeForCustomMedicalRecordParentNodeDiscussedTopics(final Node rootNode, final int index) {
		return createNewNodeForCustomMedicalRecord(rootNode, 30, "_DT", index);
	}

	/**
	 * The ID includes the index and a random UUID, for example "R_2_<uuid>" for index 2. Repeated
	 * calls with the same parent and index therefore still give distinct nodes.
	 */
	public static Node createNodeForMedicalRecordNodeDiscussedTopic(final Node rootNode, final int index) {
		return createNewNodeForCustomMedicalRecord(rootNode, 33, "_" + index + "_" + UUID.randomUUID().toString(),
				index);
	}

	public static Node createNodeForMedicalRecordPersonalNote(final Node rootNode, final int index) {
		return createNewNodeForCustomMedicalRecord(rootNode, 30, "_PN",
				index);
	}

	public static Node createNodeForMedicalRecordSectionTitle(final Node rootNode, final int index) {
		return createNewNodeForCustomMedicalRecord(rootNode, 30, "_SEC", index);
	}

	/**
	 * Generate a simple caption object.
	 * 
	 * @param captionText
	 *            A caption to use.
	 * @return the generated caption object.
	 */
	public static Caption createNormalCaption(final String captionText) {
		// The caption is marked default and tagged with the app language, which is the language
		// DiscussedTopic matches when it updates link captions.
		final Caption caption = new Caption();
		caption.setCaption(captionText);
		caption.setisDefault(true);
		caption.setType(Caption.CAPTION_TYPE.Normal.name());
		caption.setLanguage(BpbConfig.getAppLanguage());
		return caption;
	}

	/**
	 * Stored under personID, which createMedicalRecordLiteFromAdditionalInfo reads back from the
	 * first value.
	 */
	static AdditionalInfo createPersonAdditionalInfo(final Node node, final String personId, final int index) {

		return createCustomAdditionalInfo(node, "personID", personId, null, AdditionalInfoFormatType.STRING,
				AdditionalInfoImportance.LOW, index);
	}

	/**
	 * The title is stored under nodeName with HIGH importance; the other helper entries here use
	 * LOW.
	 */
	static AdditionalInfo createTitleAdditionalInfo(final Node node, final String additionalInfoValue, final int index) {

		return createCustomAdditionalInfo(node, "nodeName", additionalInfoValue, null, AdditionalInfoFormatType.STRING,
				AdditionalInfoImportance.HIGH, index);
	}

	static AdditionalInfo createTreatmentEndAdditionalInfo(final Node node, final String additionalInfoValue, final int index) {

		return createCustomAdditionalInfo(node, "treatmentEnd", additionalInfoValue, null, AdditionalInfoFormatType.DATE,
				AdditionalInfoImportance.LOW, index);
	}

	static AdditionalInfo createTreatmentStartAdditionalInfo(final Node node, final String additionalInfoValue, final int index) {

		return createCustomAdditionalInfo(node, "treatmentStart", additionalInfoValue, null,
				AdditionalInfoFormatType.DATE, AdditionalInfoImportance.LOW, index);
	}

	/**
	 * Sets the entry's context ID to the node's ID and its context root to the node's parent.
	 * Every entry is marked encrypted and non-editable and tagged for the medical record view
	 * before extra data is added.
	 */
	private static AdditionalInfo fillGenericAdditionalInfoToMRAdditionalInfo(final Node node, final AdditionalInfo additionalInfo,
			final int index) {

		additionalInfo.setContextID(node.getNodeID());
		additionalInfo.setContextRootID(node.getParentNodeID());
		additionalInfo.setContextRootType(node.getParentNodeType());

		additionalInfo.setEncrypted(true);
		additionalInfo.setIndex(index);
		additionalInfo.setEditable(false);
		additionalInfo.setViewSelector(ViewSelector.MEDICALRECORD.getValue());

		MedicalRecordUtils.addMedicalRecordsExtraData(additionalInfo);

		return additionalInfo;
	}

	/**
	 * Differs from fillGenericAdditionalInfoToMRAdditionalInfo only in reading the context root
	 * from the node's root ID and type.
	 */
	private static AdditionalInfo fillGenericAdditionalInfoToMRAdditionalInfoForDiscussedTopicsNode(final Node node,
			final AdditionalInfo additionalInfo, final int index) {

		additionalInfo.setContextID(node.getNodeID());
		additionalInfo.setContextRootID(node.getRootNodeID());
		additionalInfo.setContextRootType(node.getRootNodeType());

		additionalInfo.setEncrypted(true);
		additionalInfo.setIndex(index);
		additionalInfo.setEditable(false);
		additionalInfo.setViewSelector(ViewSelector.MEDICALRECORD.getValue());

		MedicalRecordUtils.addMedicalRecordsExtraData(additionalInfo);

		return additionalInfo;
	}

}
