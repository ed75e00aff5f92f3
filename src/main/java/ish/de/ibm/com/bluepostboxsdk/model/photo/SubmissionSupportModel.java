/*
 * Static factories and converters for the photo-submission data model, with no state of their own.
 * The AdditionalInfo factories tag a record with context type 1 (an item) under a context root of
 * type 3 (a submission). Exceptions are the Rescan record, which uses a type 3 context with no
 * root, and the message, whose context is type 4. Node builders create submission nodes (type 3),
 * supporting-document nodes (type 1), photo nodes (type 4) and letter nodes (type 5), and
 * converters map those nodes to and from Submission, Photo, Folder and SupportingDocument objects.
 * Several builders read counters from the AdditionalInfoDao or NodeDatabase singletons, or read
 * the current registration, so those must be ready before the builders are called.
 */
package ish.de.ibm.com.bluepostboxsdk.model.photo;

import ish.de.ibm.com.bluepostboxsdk.bridge.RegistrationBridge;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.database.node.NodeDatabase;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.CustomAdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.utils.BarCodeUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.BluePostBoxSdkUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Builds and converts the node, message, attachment and additional info models of photo submissions.
 */
public class SubmissionSupportModel {

	/**
	 * Builds the common fields through the private overload, then copies the key, encryption flag
	 * and importance from the item. Each custom value becomes a new AdditionalInfoValue in the
	 * order returned by getValues(). An item with an empty value list yields a record with no
	 * values.
	 */
	public static AdditionalInfo convertFromCustomAdditionalInfo(PhotoCustomAdditionalInfoItem customAdditionalInfoItem, String contextId, String contextRootId, int index) {
		AdditionalInfo aInfo = convertFromCustomAdditionalInfo(contextId, contextRootId, index, customAdditionalInfoItem.getImportance());
		aInfo.setKey(customAdditionalInfoItem.getKey());
		aInfo.setEncrypted(customAdditionalInfoItem.shouldBeStoredEncrypted());
		aInfo.setImportance(customAdditionalInfoItem.getImportance());

		// Only the format type and the text are carried over; the custom value objects themselves
		// are not added to the record.
		for (CustomAdditionalInfoValue value : customAdditionalInfoItem.getValues()) {
			AdditionalInfoValue addValue = new AdditionalInfoValue();
			addValue.setFormatType(value.getFormatType());
			addValue.setValue(value.getValue());
			aInfo.addValue(addValue);
		}

		return aInfo;
	}

	/**
	 * Shared base for custom and InfoType records: a non-editable, photo-view record whose client
	 * ID is taken from the current registration. The caller supplies the context IDs, index and
	 * importance.
	 */
	private static AdditionalInfo convertFromCustomAdditionalInfo(String contextId, String contextRootId, int index, AdditionalInfoImportance
			importance) {
		AdditionalInfo info = new AdditionalInfo();
		info.setContextType(1);
		info.setContextID(contextId);
		info.setContextRootType(3);
		info.setContextRootID(contextRootId);
		// getClientID throws a BluePostBoxError when there is no current registration, so every
		// record built through this overload fails before registration.
		info.setClientID(getClientID());
		info.setIndex(index);
		info.setImportance(importance);
		info.setEditable(false);
		info.setViewSelector(ViewSelector.PHOTO.getValue());

		return info;
	}

	/**
	 * Builds the clearingCenterID record for an item. The given ID is stored as text tagged
	 * INTEGER and is not checked as a number. No client ID is set here.
	 */
	public static AdditionalInfo createClearingCenterIDAdditionalInfoForItem(String itemID, String submissionID, String clearingCenterID) {
		AdditionalInfo aInfo = new AdditionalInfo();
		aInfo.setKey("clearingCenterID");
		aInfo.setEncrypted(false);
		aInfo.setContextID(itemID);
		aInfo.setContextType(1);
		aInfo.setContextRootID(submissionID);
		aInfo.setContextRootType(3);
		aInfo.setViewSelector(ViewSelector.PHOTO.getValue());
		aInfo.setImportance(AdditionalInfoImportance.LOW);
		// The index is the photo count for this item and submission, without the +1 that the
		// barcode and key-value builders add. For example, a count of 2 gives index 2 here but 3
		// in createNewBarcodeModel.
		aInfo.setIndex(AdditionalInfoDao.getInstance().countPhotos(itemID, submissionID));

		AdditionalInfoValue value = new AdditionalInfoValue();
		value.setValue(clearingCenterID);
		value.setFormatType(AdditionalInfoFormatType.INTEGER);
		// Copying into an ArrayList gives a growable list instead of the fixed-size view that
		// Arrays.asList returns.
		aInfo.setValues(new ArrayList<>(Arrays.asList(value)));

		return aInfo;
	}

	/**
	 * Builds the directSettlement flag record, which always holds the BOOLEAN value "false". Its
	 * index follows the same rule as the clearing-center record.
	 */
	public static AdditionalInfo createDirectSettlementAdditionalInfoForItem(String itemID, String submissionID) {
		AdditionalInfo additionalInfo = new AdditionalInfo();
		additionalInfo.setKey("directSettlement");
		additionalInfo.setEncrypted(false);
		additionalInfo.setContextID(itemID);
		additionalInfo.setContextType(1);
		additionalInfo.setContextRootID(submissionID);
		additionalInfo.setContextRootType(3);
		additionalInfo.setViewSelector(ViewSelector.PHOTO.getValue());
		additionalInfo.setImportance(AdditionalInfoImportance.LOW);
		additionalInfo.setIndex(AdditionalInfoDao.getInstance().countPhotos(itemID, submissionID));

		AdditionalInfoValue addInfoValue = new AdditionalInfoValue();
		addInfoValue.setValue(String.valueOf(false));
		addInfoValue.setFormatType(AdditionalInfoFormatType.BOOLEAN);
		additionalInfo.setValues(new ArrayList<AdditionalInfoValue>(Collections.singletonList(addInfoValue)));

		return additionalInfo;
	}

	/**
	 * Unlike the other item records, this one never sets an index, so the index keeps whatever
	 * default AdditionalInfo has.
	 */
	public static AdditionalInfo createInfoTypeForItem(String itemId, String submissionId, int infoType) {
		AdditionalInfo additionalInfo = new AdditionalInfo();
		additionalInfo.setContextType(1);
		additionalInfo.setContextID(itemId);
		additionalInfo.setClientID(getClientID());
		additionalInfo.setContextRootType(3);
		additionalInfo.setContextRootID(submissionId);
		additionalInfo.setViewSelector(ViewSelector.PHOTO.getValue());
		additionalInfo.setKey("InfoType");
		additionalInfo.setImportance(AdditionalInfoImportance.LOW);
		additionalInfo.setEncrypted(false);

		AdditionalInfoValue additionalInfoValue = new AdditionalInfoValue();
		// The number is stored as its decimal text, so infoType 7 becomes "7".
		additionalInfoValue.setValue(Integer.toString(infoType));
		additionalInfoValue.setFormatType(AdditionalInfoFormatType.INTEGER);
		additionalInfo.addValue(additionalInfoValue);

		return additionalInfo;
	}

	/**
	 * Builds the InvoiceID record with a STRING value. Like the clearing-center record, it has no
	 * client ID and takes the photo count as its index without adding 1.
	 */
	public static AdditionalInfo createInvoiceIDAdditionalInfoForItem(String itemID, String submissionID, String invoiceID) {
		AdditionalInfo aInfo = new AdditionalInfo();
		aInfo.setKey("InvoiceID");
		aInfo.setEncrypted(false);
		aInfo.setContextID(itemID);
		aInfo.setContextType(1);
		aInfo.setContextRootID(submissionID);
		aInfo.setContextRootType(3);
		aInfo.setViewSelector(ViewSelector.PHOTO.getValue());
		aInfo.setImportance(AdditionalInfoImportance.LOW);
		aInfo.setIndex(AdditionalInfoDao.getInstance().countPhotos(itemID, submissionID));

		AdditionalInfoValue value = new AdditionalInfoValue();
		value.setValue(invoiceID);
		value.setFormatType(AdditionalInfoFormatType.STRING);
		aInfo.setValues(new ArrayList<>(Arrays.asList(value)));

		return aInfo;
	}

	/**
	 * Stores a scanned barcode as an encrypted, low-importance record. Only a barcode that
	 * BarCodeUtils classifies as EA gets the key "eA"; every other type falls through to "eP".
	 */
	public static AdditionalInfo createNewBarcodeModel(String rootNodeID, String nodeId, String barcode) {
		AdditionalInfo additionalInfo = new AdditionalInfo();
		additionalInfo.setContextType(1);
		additionalInfo.setContextID(nodeId);
		additionalInfo.setClientID(getClientID());
		additionalInfo.setContextRootType(3);
		additionalInfo.setContextRootID(rootNodeID);
		additionalInfo.setViewSelector(ViewSelector.PHOTO.getValue());
		additionalInfo.setImportance(AdditionalInfoImportance.LOW);
		additionalInfo.setEncrypted(true);
		boolean isEABarcode = BarCodeUtils.getBarcodeType(barcode) == BarcodeType.EA;
		additionalInfo.setKey(isEABarcode ? "eA" : "eP");
		// The index is one past the current photo count, so a count of 0 gives index 1.
		additionalInfo.setIndex(AdditionalInfoDao.getInstance().countPhotos(nodeId, rootNodeID) + 1);

		// Only the text is set on this value; no format type is assigned.
		AdditionalInfoValue value = new AdditionalInfoValue();
		value.setValue(barcode);

		additionalInfo.setValues(new ArrayList<>(Arrays.asList(value)));

		return additionalInfo;
	}

	/**
	 * Builds an encrypted, high-importance record from a key-value pair. The key and the value
	 * come from the pair, no client ID is set, and the index is the photo count plus 1, as for
	 * barcodes.
	 */
	public static AdditionalInfo createNewKVPairModel(String rootNodeID, String nodeId, KeyValue keyvalue) {
		AdditionalInfo additionalInfo = new AdditionalInfo();
		additionalInfo.setContextType(1);
		additionalInfo.setContextID(nodeId);
		additionalInfo.setContextRootType(3);
		additionalInfo.setContextRootID(rootNodeID);
		additionalInfo.setEditable(false);
		additionalInfo.setViewSelector(ViewSelector.PHOTO.getValue());
		additionalInfo.setKey(keyvalue.getKey());
		additionalInfo.setEncrypted(true);
		additionalInfo.setImportance(AdditionalInfoImportance.HIGH);
		additionalInfo.setIndex(AdditionalInfoDao.getInstance().countPhotos(nodeId, rootNodeID) + 1);

		AdditionalInfoValue addInfoValue = new AdditionalInfoValue();
		addInfoValue.setValue(keyvalue.getValue());
		// A pair without a format type is stored as STRING.
		addInfoValue.setFormatType(keyvalue.getFormatType() != null ? keyvalue.getFormatType() : AdditionalInfoFormatType.STRING);
		additionalInfo.addValue(addInfoValue);

		return additionalInfo;
	}

	/**
	 * Creates a message of type 9 attached to a photo node (context type 4) within a submission
	 * (root type 3), with a fresh unique ID. The provider and client IDs come from the default
	 * registration, not from the current one that getClientID reads.
	 */
	public static Message createNewMessageModel(String submissionId, String photoNodeID) {
		Message message = new Message();
		message.setMessageID(BluePostBoxSdkUtils.generateUniqueIdentifier());
		message.setProviderID(RegistrationBridge.getInstance().fetchDefaultRegistration().getProviderId());
		message.setClientID(RegistrationBridge.getInstance().fetchDefaultRegistration().getClientId());
		message.setMessageType(9);
		message.setSubject("N/A");
		message.setContextType(4);
		message.setContextID(photoNodeID);
		message.setContextRootType(3);
		message.setContextRootID(submissionId);
		message.setViewSelector(ViewSelector.PHOTO.getValue());

		return message;
	}

	/**
	 * Creates an attachment with a fresh unique ID and the placeholder title "N/A". It stores the
	 * numeric values of the two enums rather than the enums themselves.
	 */
	public static Attachment createNewPhotoAttachmentModel(Attachment.AttachmentType attachmentType, Attachment.ContentType contentType) {
		Attachment attachment = new Attachment();
		attachment.setAttachmentId(BluePostBoxSdkUtils.generateUniqueIdentifier());
		attachment.setTitle("N/A");
		attachment.setAttachmentType(attachmentType.getValue());
		attachment.setContentType(contentType.getValue());

		return attachment;
	}

	/**
	 * Here nodeId is the parent item's ID; the new photo's own ID comes from a database counter.
	 */
	public static Node createNewPhotoModel(String nodeId, String rootNodeId) {
		Node node = createPhotoNode(nodeId, rootNodeId);
		// The ID counter is keyed by the submission alone, while the index counter on the next
		// line is keyed by submission and parent. The two numbers can therefore differ.
		int nextId = NodeDatabase.getInstance().getNextIndexByContextKey(rootNodeId);
		node.setIndex(NodeDatabase.getInstance().getNextNodeIndexByContext(rootNodeId, nodeId));
		// The ID is zero-padded to at least four digits, so 7 becomes "0007", while 12345 stays
		// "12345" because %04d pads but never truncates.
		node.setNodeID(String.format("%04d", nextId));

		return node;
	}

	/**
	 * Passing 0 as the category means createSubmissionNode adds no InfoType detail.
	 */
	public static Node createNewSubmissionModel(SubmissionType type) {
		return createNewSubmissionModelNode(type, 0);
	}

	/**
	 * Only a category greater than 0 is recorded; zero or a negative category is dropped in
	 * createSubmissionNode.
	 */
	public static Node createNewSubmissionModel(SubmissionType type, int badReasonCategory) {
		return createNewSubmissionModelNode(type, badReasonCategory);
	}

	/**
	 * Creates a top-level node of type 3 with a fresh unique ID.
	 */
	static Node createNewSubmissionModelNode(SubmissionType type, int badReasonCategory) {
		Node node = createSubmissionNode(type, badReasonCategory, 3);
		node.setNodeID(BluePostBoxSdkUtils.generateUniqueIdentifier());
		// Every new submission starts with a NotSent status detail, added after any type and
		// info-type details.
		node.addDetail(NodeDetail.createSentStatusDetail(SentStatus.NotSent.toString()));

		return node;
	}

	/**
	 * Creates a supporting-document node under the given submission.
	 */
	public static Node createNewSupportingDocumentModel(String parentNodeId) {
		Node node = createSupportingDocumentNode(parentNodeId);
		int index = NodeDatabase.getInstance().getNextIndexByNodeID(parentNodeId);
		node.setIndex(index + 1);
		// The index is one more than the counter, while the ID uses the counter itself. A counter
		// of 2 gives index 3 and node ID "0002".
		node.setNodeID(String.format("%04d", index));

		return node;
	}

	/**
	 * Builds a photo-node skeleton (type 4, parent type 1, root type 3) with no node ID or index;
	 * createNewPhotoModel fills both in.
	 */
	static Node createPhotoNode(String nodeId, String rootNodeId) {
		Node node = new Node();
		node.setNodeType(4);
		node.setParentNodeType(1);
		node.setParentNodeID(nodeId);
		node.setRootNodeType(3);
		node.setRootNodeID(rootNodeId);
		node.setReferenceNodeID("");
		node.setReferenceNodeType(0);
		node.setViewSelector(ViewSelector.PHOTO.getValue());
		return node;
	}

	/**
	 * Builds a Rescan marker whose context is the given ID as a type 3 context with an empty root.
	 * The index is fixed at 1 and the value is the INTEGER text "1".
	 */
	public static AdditionalInfo createRescanAdditionalInfoForSubmission(String photoNodeID) {
		AdditionalInfo aInfo = new AdditionalInfo();
		aInfo.setKey("Rescan");
		aInfo.setEncrypted(false);
		aInfo.setEditable(false);
		aInfo.setContextID(photoNodeID);
		aInfo.setContextType(3);
		aInfo.setContextRootID("");
		aInfo.setContextRootType(0);
		aInfo.setViewSelector(ViewSelector.PHOTO.getValue());
		aInfo.setIndex(1);
		aInfo.setImportance(AdditionalInfoImportance.LOW);

		AdditionalInfoValue value = new AdditionalInfoValue();
		value.setValue(String.valueOf(1));
		value.setFormatType(AdditionalInfoFormatType.INTEGER);
		aInfo.setValues(new ArrayList<>(Arrays.asList(value)));
		return aInfo;
	}

	/**
	 * The third argument becomes the node type. Parent and root types are 0 and the parent ID is
	 * empty, but the root node ID is left at the Node default.
	 */
	static Node createSubmissionNode(SubmissionType type, int badReasonCategory, int submissionRoot) {
		Node node = new Node();
		node.setNodeType(submissionRoot);
		node.setParentNodeID("");
		node.setParentNodeType(0);
		node.setIndex(1);
		node.setParentNodeType(0);
		node.setRootNodeType(0);
		node.setReferenceNodeType(0);
		node.setReferenceNodeID("");
		node.setViewSelector(ViewSelector.PHOTO.getValue());
		// A null type adds no SubmissionType detail, and a category of 0 or less adds no InfoType
		// detail.
		if (type != null) node.addDetail(NodeDetail.createSubmissionTypeDetail(type));
		if (badReasonCategory > 0) node.addDetail(NodeDetail.createInfoTypeDetail(badReasonCategory));
		return node;
	}

	static Node createSupportingDocumentNode(String parentNodeId) {
		Node node = new Node();
		node.setNodeType(1);
		node.setParentNodeType(3);
		node.setParentNodeID(parentNodeId);
		node.setRootNodeType(0);
		node.setRootNodeID("");
		node.setReferenceNodeID("");
		node.setReferenceNodeType(0);
		node.setViewSelector(ViewSelector.PHOTO.getValue());

		return node;
	}

	/**
	 * Copies the node's identity, index, reference and type into the item. The caller passes the
	 * submission ID because its location differs by node kind: the parent ID for folders, the root
	 * ID for photos, and either one for supporting documents.
	 */
	private static void fillStructureItemDetails(BaseStructureItem struct, Node node, String submId) {
		struct.setId(node.getId());
		struct.setItemID(node.getNodeID());
		struct.setIndex(node.getIndex());
		struct.setSubmissionID(submId);
		struct.setReferenceNodeID(node.getReferenceNodeID());
		struct.setReferenceNodeType(node.getReferenceNodeType());
		struct.setNodeType(node.getNodeType());
	}

	/**
	 * A null submission is skipped silently, but a null node throws NullPointerException on the
	 * next line.
	 */
	public static void fillSubmissionFromNode(Submission submission, Node node) {
		if (submission == null) return;
		submission.setId(node.getId());
		submission.setSubmissionID(node.getNodeID());
		fillSubmissionWithDetailsFromNodeDetails(submission, node.getNodeDetails());
	}

	/**
	 * Details are applied in list order, so a repeated key leaves the value of the last
	 * occurrence. Keys that have no case below are ignored. A null or empty list leaves the
	 * submission unchanged.
	 */
	public static void fillSubmissionWithDetailsFromNodeDetails(Submission submission, List<NodeDetail> details) {
		if (details == null || details.size() <= 0) return;
		for (NodeDetail nodeDetail : details) {
			// NodeDetailKey.valueOf throws IllegalArgumentException for a key string with no
			// matching constant. That stops the loop, and details already applied stay set.
			NodeDetailKey nodeKey = NodeDetailKey.valueOf(nodeDetail.getKey());

			switch (nodeKey) {
				case SentStatus:
					submission.setStatus(SentStatus.valueOf(nodeDetail.getValue()));
					break;
				case Timestamp:
					submission.setTimestamp(NumberUtils.getLongFromString(nodeDetail.getValue()));
					break;
				case MigrationTimestamp:
					submission.setMigrationUploadTimestamp(NumberUtils.getLongFromString(nodeDetail.getValue()));
					break;
				case SegmentsCount:
					submission.setSegmentsCount(NumberUtils.getIntFromString(nodeDetail.getValue()));
					break;
				case InfoType:
					submission.setInfoType(NumberUtils.getIntFromString(nodeDetail.getValue()));
					break;
				case SubmissionType:
					submission.setType(SubmissionType.valueOf(nodeDetail.getValue()));
					break;
				case Migrated:
					// A flag is true only when the stored text is exactly "1"; "true" or "01" read
					// as false. A null value throws NullPointerException.
					submission.setIsMigrated(nodeDetail.getValue().equals("1"));
					break;
				case Restoring:
					submission.setRestoring(nodeDetail.getValue().equals("1"));
					break;
				case SessionKey:
					// The session key detail is passed through CryptoManager's decryptPayloadBytes
					// before it is stored.
					submission.setSessionKey(CryptoManager.getInstance().decryptPayloadBytes(nodeDetail.getValue()));
					break;
				case LateUploadRequired:
					submission.setLateUploadRequired(nodeDetail.getValue().equals("1"));
					break;
			}
		}
	}

	/**
	 * Returns null only when both records are missing. A record that is present but has a null or
	 * empty value list leaves its code unset on the barcode.
	 */
	public static Barcode getBarcodeFromAdditionalInfo(int submissionID, String photoNodeID, AdditionalInfo eaDetail, AdditionalInfo epDetail) {
		if (eaDetail == null && epDetail == null) return null;
		Barcode barcode = new Barcode();
		barcode.setSubmissionID(submissionID);
		barcode.setItemID(photoNodeID);
		// Only the first value of each record is read; any further values are ignored.
		if (eaDetail != null && eaDetail.getValues() != null && eaDetail.getValues().size() > 0) {
			barcode.setEaCode(eaDetail.getValues().get(0).getValue());
		}
		if (epDetail != null && epDetail.getValues() != null && epDetail.getValues().size() > 0) {
			barcode.setEpCode(epDetail.getValues().get(0).getValue());
		}
		return barcode;
	}

	/**
	 * Throws rather than returning null when no registration is current, so callers never receive
	 * a null client ID.
	 */
	private static String getClientID() {
		RegistrationStatus cReg = RegistrationBridge.getInstance().getCurrentRegistration();
		if (cReg == null) throw BluePostBoxError.noDefaultRegistrationError();
		return cReg.getClientId();
	}

    /**
     * For a folder, the submission ID is taken from the node's parent ID.
     */
    public static Folder getFolderFromNode(Node node) {
        if (node == null) return null;
        Folder folder = new Folder();
        fillStructureItemDetails(folder, node, node.getParentNodeID());
        return folder;
    }

	/**
	 * Builds an InfoType record through the shared base with index 0 and low importance. The given
	 * providerId is passed as the context root ID.
	 */
	public static AdditionalInfo getInfoTypeAdditionalInfo(CustomAdditionalInfo customAdditionalInfo, String nodeID, String providerId) {
		// Because the shared base calls getClientID, this method throws when no registration is
		// current.
		AdditionalInfo addInfo = convertFromCustomAdditionalInfo(nodeID, providerId, 0, AdditionalInfoImportance.LOW);
		addInfo.setKey(NodeDetailKey.InfoType.toString());
		addInfo.setEncrypted(false);

		AdditionalInfoValue info = new AdditionalInfoValue();
		info.setValue(String.valueOf(customAdditionalInfo.getInfoType()));
		info.setFormatType(AdditionalInfoFormatType.INTEGER);
		addInfo.addValue(info);

		return addInfo;
	}

	/**
	 * Builds a type 5 letter node. The only detail it writes is the timestamp, and only when that
	 * timestamp is positive; status, type and the other submission fields are not stored.
	 */
	public static Node getLetterNodeFromSubmission(Submission submission) {
		if (submission == null) {
			return null;
		}

		Node node = new Node();
		node.setId(submission.getId());
		node.setNodeID(submission.getSubmissionID());
		node.setNodeType(5);
		node.setParentNodeID("");
		node.setParentNodeType(0);
		node.setRootNodeID("");
		node.setRootNodeType(0);
		node.setIndex(1);
		node.setReferenceNodeID("");
		node.setReferenceNodeType(0);
		node.setViewSelector(ViewSelector.PHOTO.getValue());

		if (submission.getTimestamp() > 0) {
			node.addDetail(NodeDetail.createTimestampDetail(submission.getTimestamp()));
		}

		return node;
	}

	/**
	 * Letter nodes carry no status or type, so the submission is preset to Sent and Letter.
	 */
	public static Submission getLetterSubmissionFromNode(Node node) {
		if (node == null) return null;
		Submission sub = new Submission();
		// These presets are set before fillSubmissionFromNode runs, so any SentStatus or
		// SubmissionType detail on the node overrides them.
		sub.setStatus(SentStatus.Sent);
		sub.setType(SubmissionType.Letter);
		SubmissionSupportModel.fillSubmissionFromNode(sub, node);
		return sub;
	}

	/**
	 * For a photo, the submission ID is taken from the node's root ID.
	 */
	public static Photo getPhotoFromNode(Node node) {
		if (node == null) return null;
		Photo photo = new Photo();
		fillStructureItemDetails(photo, node, node.getRootNodeID());
		return photo;
	}

	/**
	 * Reverses getPhotoFromNode: the given nodeID becomes the type 1 parent and submissionID
	 * becomes the type 3 root.
	 */
	public static Node getPhotoNodeFromPhoto(Photo photo, String submissionID, String nodeID) {
		if (photo == null) return null;
		Node node = new Node();
		node.setNodeID(photo.getItemID());
		node.setNodeType(4);
		node.setParentNodeID(nodeID);
		node.setParentNodeType(1);
		node.setRootNodeID(submissionID);
		node.setRootNodeType(3);
		node.setIndex(photo.getIndex());
		node.setReferenceNodeID("");
		node.setReferenceNodeType(0);
		node.setViewSelector(ViewSelector.PHOTO.getValue());
		return node;
	}

    /**
     * Unlike the letter variant, this sets no defaults, so status and type stay unset unless the
     * node has those details.
     */
    public static Submission getSubmissionFromNode(Node node) {
        if (node == null) return null;
        Submission submission = new Submission();
        fillSubmissionFromNode(submission, node);
        return submission;
    }

    /**
     * Writes a type 3 node plus one detail for each submission field that is set.
     */
    public static Node getSubmissionNodeFromSubmission(Submission submission) {
        if (submission == null) {
			return null;
		}
        Node node = new Node();
        node.setId(submission.getId());
        node.setNodeID(submission.getSubmissionID());
        node.setNodeType(3);
        node.setParentNodeID("");
        node.setParentNodeType(0);
        node.setRootNodeID("");
        node.setRootNodeType(0);
        node.setIndex(1);
        node.setReferenceNodeID("");
        node.setReferenceNodeType(0);
        node.setViewSelector(ViewSelector.PHOTO.getValue());

        // Zero or negative timestamps and counts are not written, so they read back through
        // getSubmissionFromNode as unset.
        if (submission.getStatus() != null) {
			node.addDetail(NodeDetail.createSentStatusDetail(submission.getStatus().toString()));
		}
        if (submission.getTimestamp() > 0) {
			node.addDetail(NodeDetail.createTimestampDetail(submission.getTimestamp()));
		}
		if (submission.getMigrationUploadTimestamp() > 0) {
			node.addDetail(NodeDetail.createMigrationTimestampDetail(submission.getMigrationUploadTimestamp()));
		}
        if (submission.getSegmentsCount() > 0) {
			node.addDetail(NodeDetail.createSegmentsCountDetail(submission.getSegmentsCount()));
		}
        if (submission.getType() != null) {
			node.addDetail(NodeDetail.createSubmissionTypeDetail(submission.getType()));
		}
        if (submission.getInfoType() > 0) {
			node.addDetail(NodeDetail.createInfoTypeDetail(submission.getInfoType()));
		}
        // A null or empty session key is not written.
        if (submission.getSessionKey() != null && submission.getSessionKey().length > 0) {
            node.addDetail(NodeDetail.createSessionKeyNodeDetail(submission.getSessionKey()));
        }
        // Late upload is written only when it is true. The Migrated and Restoring flags read by
        // fillSubmissionWithDetailsFromNodeDetails are never written here.
        if(submission.isLateUploadRequired()){
            node.addDetail(NodeDetail.createLateUploadRequired(true));
        }
        return node;
    }

	/**
	 * Builds a SupportingDocument view of the node.
	 */
	public static SupportingDocument getSupportingDocumentFromNode(Node node) {
		if (node == null) {
			return null;
		}
		SupportingDocument doc = new SupportingDocument();
		// A type 1 node hangs directly under its submission, so the parent ID is the submission
		// ID; for any other type the root ID is used.
		boolean isSubmissionDoc = node.getNodeType() == 1;
		fillStructureItemDetails(doc, node, isSubmissionDoc ? node.getParentNodeID() : node.getRootNodeID());
		return doc;
	}

	/**
	 * Reverses getSupportingDocumentFromNode for the type 1 case: the submission becomes the type
	 * 3 parent and the root stays empty.
	 */
	public static Node getSupportingDocumentNodeFromSupportingDocument(SupportingDocument document, String submissionID) {
		if (document == null) return null;
		Node node = new Node();
		node.setNodeID(document.getItemID());
		node.setNodeType(1);
		node.setParentNodeID(submissionID);
		node.setParentNodeType(3);
		node.setRootNodeID("");
		node.setRootNodeType(0);
		node.setIndex(document.getIndex());
		node.setReferenceNodeID("");
		node.setReferenceNodeType(0);
		node.setViewSelector(ViewSelector.PHOTO.getValue());
		return node;
	}
}
