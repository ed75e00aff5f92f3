/*
 * Stores and reads photo, barcode and key-value submissions in the node tables, using this
 * singleton on top of the inherited NodeDatabase helpers and its `database` handle. A submission
 * node has supporting-document child nodes, and these hold photo nodes, messages, attachments and
 * additional infos. Write methods call openDatabase, do all their inserts and deletes inside one
 * transaction, end it in a finally block, and then reload the submission through
 * SubmissionRepository. Read methods build SupportingDocument, Photo and Submission models from
 * nodes, additional infos, messages, attachments and thumbnail files. Private helpers such as
 * createOrUpdateInfoType, fillBarcodeCodes and createSupportingDocument start no transaction of
 * their own and run inside their caller's.
 */
package ish.de.ibm.com.bluepostboxsdk.database.node;

import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.submission.SubmissionRepository;
import ish.de.ibm.com.bluepostboxsdk.bridge.validation.BarcodeChecks;
import ish.de.ibm.com.bluepostboxsdk.client.query.IBaseQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.database2.NodeContract;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.PhotoQueries;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoWriter;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.database.additionalinfovalue.AdditionalInfoValueDao;
import ish.de.ibm.com.bluepostboxsdk.d.message.PhotoMessageDao;
import ish.de.ibm.com.bluepostboxsdk.d.message.MessageRepository;
import ish.de.ibm.com.bluepostboxsdk.d.attachment.AttachmentRowMapper;
import ish.de.ibm.com.bluepostboxsdk.d.attachment.AttachmentTable;
import ish.de.ibm.com.bluepostboxsdk.d.receiveddata.ReceivedDataStore;
import ish.de.ibm.com.bluepostboxsdk.nodedetail.NodeDetailDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.CustomAdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.document.ReceivedData;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Barcode;
import ish.de.ibm.com.bluepostboxsdk.model.photo.CustomAdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.photo.KeyValue;
import ish.de.ibm.com.bluepostboxsdk.model.photo.NodeDetail;
import ish.de.ibm.com.bluepostboxsdk.model.photo.NodeDetailKey;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Photo;
import ish.de.ibm.com.bluepostboxsdk.model.photo.PhotoCustomAdditionalInfoItem;
import ish.de.ibm.com.bluepostboxsdk.model.photo.StatusMessage;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionSupportModel;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionType;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SupportingDocument;
import ish.de.ibm.com.bluepostboxsdk.utils.AttachmentUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.Constants;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.PhotoUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Inherits node insertion, row lookup, query and transaction helpers from NodeDatabase; the
 * private constructor means the only instance is the one built by SingletonHolder.
 */
public class SubmissionDatabase extends NodeDatabase implements NodeContract {

	/**
	 * Tag for debug logging; getSimpleName yields the bare class name with no package.
	 */
	private static final String LOG_TAG = SubmissionDatabase.class.getSimpleName();

	/**
	 * Private so callers can only reach the class through getInstance.
	 */
	private SubmissionDatabase() {}

	/**
	 * Returns the holder's instance; the holder class is initialised on the first call, which is
	 * when the instance gets built.
	 */
	public static synchronized SubmissionDatabase getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Fills in the missing side of an incomplete barcode on the submission's existing item. Each
	 * missing side must be given as a non-empty code, or the matching scan error is thrown. A new
	 * ea code is checked against the stored ep code, and a new ep code against the stored ea code.
	 * When both sides are missing, the ep code overwrites barcodeValue, so only the ep code is
	 * written.
	 */
	private void fillBarcodeCodes(final String nodeID,final Barcode barcode,final String eaCode,final String epCode) {
		String barcodeValue;
		if (barcode.isEaMissing()) {
			if (StrUtils.isNullOrEmpty(eaCode)) {
				throw BluePostBoxError.scanEaException();
			}
			BarcodeChecks.checkBarcode(eaCode, barcode.getEpCode());
			barcodeValue = eaCode;
		} else {
			barcodeValue = null;
		}
		if (barcode.isEpMissing()) {
			if (StrUtils.isNullOrEmpty(epCode)) {
				throw BluePostBoxError.scanEpException();
			}
			BarcodeChecks.checkEpBarcode(nodeID, barcode.getEaCode(), epCode);
			barcodeValue = epCode;
		}
		// Writes onto the barcode's existing item id, so no new supporting document is created on
		// this path.
		AdditionalInfoWriter.newInstance().addBarcode(nodeID, barcode.getItemID(), barcodeValue);
	}

	/**
	 * Creates a new supporting document for a barcode: it inserts the node, records the barcode
	 * info type, then adds each non-empty code as a barcode info. Only the ep code is validated,
	 * against the ea code passed in the same call, which may be empty. This runs inside
	 * updateBarcode's transaction, so a failed check leaves that transaction unmarked and the
	 * insert uncommitted.
	 */
	private void createSupportingDocument(final String nodeID,final String eaCode,final String epCode) throws SQLException{
		final Node newNode = SubmissionSupportModel.createNewSupportingDocumentModel(nodeID);
        // insertNode returns the row id, which is copied onto the model; the string node id used
        // by the writer calls below comes from the model itself.
        newNode.setId(insertNode(newNode));
		AdditionalInfoWriter.newInstance().addBarcodeType(nodeID, newNode.getNodeID());

		if (!StrUtils.isNullOrEmpty(eaCode)) {
			AdditionalInfoWriter.newInstance().addBarcode(nodeID, newNode.getNodeID(), eaCode);
		}
		if (!StrUtils.isNullOrEmpty(epCode)) {
			BarcodeChecks.checkEpBarcode(nodeID, eaCode, epCode);
			AdditionalInfoWriter.newInstance().addBarcode(nodeID, newNode.getNodeID(), epCode);
		}
	}

	/**
	 * Paging is valid only for non-null parameters with pageIndex >= 0 and pageSize > 0. For
	 * example, index 0 with size 20 is valid, while size 0 is not. getSubmissions keeps the query
	 * order when paging is valid and sorts by timestamp otherwise.
	 */
	private boolean hasValidPaging(final IBaseQueryParameters queryParameters){
		return queryParameters!=null&&queryParameters.getPageIndex()>=0&&queryParameters.getPageSize()>0;
	}

	/**
	 * Makes sure the supporting document carries the info type from customAdditionalInfo. A null
	 * node causes a new supporting-document node and its InfoType info to be inserted. For an
	 * existing node, its stored InfoType value is overwritten with the info type as a string. The
	 * node is returned so saveCustomAdditionalInfo can write to it.
	 */
	private Node createOrUpdateInfoType(final String nodeID, Node supportingDocumentNode, final CustomAdditionalInfo customAdditionalInfo){
		if(supportingDocumentNode==null){
			supportingDocumentNode = SubmissionSupportModel.createNewSupportingDocumentModel(nodeID);
			NodeDatabase.getInstance().insertNodes(Collections.singletonList(supportingDocumentNode), false);

			AdditionalInfo additionalInfo = SubmissionSupportModel.getInfoTypeAdditionalInfo(customAdditionalInfo, supportingDocumentNode.getNodeID(), supportingDocumentNode.getParentNodeID());
			AdditionalInfoDao.getInstance().insertAll(Collections.singletonList(additionalInfo), false);
		}else{
			// An existing node is expected to already hold an InfoType info, because the result is
			// used without a null check.
			final AdditionalInfo infoTypesAdditionalInfo = AdditionalInfoDao.getInstance()
					.findByTypeAndValue(supportingDocumentNode.getNodeID(), supportingDocumentNode.getParentNodeID(), NodeDetailKey.InfoType.toString());
			// The value DAO is picked by the stored info's encryption flags, so the new value is
			// written the same way as the old one.
			AdditionalInfoValueDao.getInstance(infoTypesAdditionalInfo.isEncrypted(), infoTypesAdditionalInfo.shouldEncryptUsingStaticIV())
					.updateValue(infoTypesAdditionalInfo.getId(), String.valueOf(customAdditionalInfo.getInfoType()));
		}
		return supportingDocumentNode;
	}

	/**
	 * Fills the extras shared by both kinds of document: the name (restructured documents only),
	 * the problem-message count, the status message and the meta infos. Both getters call this
	 * last. For restructured documents, getMetainfos reads the original item ids, so those must be
	 * set before this call.
	 */
	private void loadDocumentDetails(final SupportingDocument supportingDocument){
		if (supportingDocument.isRestructured()) {
			loadDocumentName(supportingDocument);
		}
		supportingDocument.setMessagesCount(PhotoMessageDao.newInstance().countProblemsForDocument(supportingDocument));
		supportingDocument.setStatusMessage(PhotoMessageDao.newInstance().findDocumentMessage(supportingDocument));
		supportingDocument.setMetainfosList(getMetainfos(supportingDocument));
	}

	/**
	 * Builds a document stored directly under a submission. The info type is parsed as an int from
	 * the first value of the item's InfoType info. Barcode types build a Barcode from the ea and
	 * ep infos, keyed by the submission's row id. Photo types load photos. Any other info type
	 * leaves both the barcode and the photos unset.
	 */
	private SupportingDocument getSubmissionItemDocument(final Node node) {
		// Checked on the parent (submission) id. When photo nodes exist under it, only
		// unreferenced photo rows with their thumbnails are loaded; otherwise the inherited
		// getPhotosWithAttachments is used.
		final boolean hasChildNodes = hasChildNodes(node.getParentNodeID());
		final SupportingDocument supportingDocument = SubmissionSupportModel.getSupportingDocumentFromNode(node);
		// Assumes the InfoType info exists and has at least one value, since get(0) is called on
		// its values directly.
		final int infoType = NumberUtils.getIntFromString(AdditionalInfoWriter.newInstance()
				.findInfoTypeInfo(node.getParentNodeID(), 3, node.getNodeID()).getValues().get(0).getValue());

		// info types 0 and 300 carry a barcode, 1 and 301 carry photos
		if (infoType == Constants.INFO_TYPE_BARCODE_0 || infoType == Constants.INFO_TYPE_BARCODE_300) {
			final AdditionalInfo eaCodeInfo = AdditionalInfoWriter.newInstance()
					.findEaInfo(node.getParentNodeID(), 3, supportingDocument.getItemID());
			final AdditionalInfo epCodeInfo = AdditionalInfoWriter.newInstance()
					.findEpInfo(node.getParentNodeID(), 3, supportingDocument.getItemID());
			supportingDocument.setBarcode(SubmissionSupportModel.getBarcodeFromAdditionalInfo(
					findSubmissionNode(node.getParentNodeID()).getId(), supportingDocument.getItemID(), eaCodeInfo, epCodeInfo));
		} else if (infoType == Constants.INFO_TYPE_PHOTO_1 || infoType == Constants.INFO_TYPE_PHOTO_301) {
			final String parentNodeID = node.getParentNodeID();
			supportingDocument.setPhotos(hasChildNodes ? getPhotosWithThumbnails(parentNodeID, supportingDocument.getItemID())
					: getPhotosWithAttachments(parentNodeID, supportingDocument.getItemID()));
		}
		loadDocumentDetails(supportingDocument);
		return supportingDocument;
	}

	/**
	 * Builds a restructured document. Its pages come from the root node, and its original item ids
	 * from the message DAO. A barcode is loaded only when the reference node type is 1 and the
	 * reference node id is non-empty. Messages are attached to the pages only when there are
	 * pages.
	 */
	private SupportingDocument getRestructuredDocument(final Node node) {
		final SupportingDocument supportingDocument = SubmissionSupportModel.getSupportingDocumentFromNode(node);
		supportingDocument.setPhotos(getRestructuredSupportingDocumentPages(node.getRootNodeID(), supportingDocument.getItemID()));
		// Has to come before loadDocumentDetails, because getOriginalAdditionalInfos reads these
		// ids to find the meta infos.
		supportingDocument.setOriginalItemIDs(PhotoMessageDao.newInstance().getNodeIds(supportingDocument));
		if (supportingDocument.getReferenceNodeType() == 1
				&& !StrUtils.isNullOrEmpty(supportingDocument.getReferenceNodeID())) {
			supportingDocument.setBarcode(getBarcode(node.getRootNodeID(), supportingDocument.getReferenceNodeID()));
		}
		if (!CollectionUtils.isNullOrEmpty(supportingDocument.getPhotos())) {
			// Passes readAttachment false and loadThumbnail true, so each page gets its message's
			// first attachment and a thumbnail that is generated when missing.
			attachMessagesToPhotos(node.getRootNodeID(), supportingDocument, false, true);
		}
		loadDocumentDetails(supportingDocument);
		return supportingDocument;
	}

	/**
	 * Returns null rather than an empty list when there are no unreferenced photo rows, so the
	 * document's photos are then null.
	 */
	private List<Photo> getPhotosWithThumbnails(final String submissionId, final String itemId) {
		final List<Integer> photoRowIds = getSupportingDocumentUnreferencedPhotoIds(submissionId, itemId);
		if (!CollectionUtils.isNullOrEmpty(photoRowIds)) {
			return getPhotosWithAttachmentsByIds(photoRowIds, true);
		}
		return null;
	}

	/**
	 * Shared by getSubmissionList and getSubmissionIds, so both see the same nodes in the same
	 * order.
	 */
	private List<Node> findSubmissionListNodes() {
		return queryList(new PhotoQueries.MigratedSentPhotosQuery());
	}

	/**
	 * Used by getRootSubmissions.
	 */
	private List<Node> findSubmissionRootNodes() {
		return queryList(new PhotoQueries.LateUploadSentPhotosQuery());
	}

	/**
	 * Deletes the submission's tree for the photo view: nodes seen only there are removed, the
	 * others lose the photo bit. An unknown id throws.
	 */
	public Node markSubmissionAsDeleted(final String submissionId) {
		// An unknown id throws before any state changes.
		final Node submissionNode = NodeDatabase.getInstance().findSubmissionNode(submissionId);
		if (submissionNode == null) {
			throw BluePostBoxError.nonexistentSubmissionError();
		}
		submissionNode.setDeletedViewSelector(ViewSelector.PHOTO.getValue());
		NodeDatabase.getInstance().deleteNodeTree(submissionNode);
		// The returned model is the in-memory node with the photo deleted-view selector set on it.
		return submissionNode;
	}

	/**
	 * Adds one photo. If submissionIndex is -1, a new invoice submission and document are created
	 * and supportingDocumentIndex is ignored. If a document index is given, both rows are reused.
	 * Otherwise a new document is added to the existing submission. The method then inserts a
	 * photo node, a message for it and an attachment linked to that message, and saves the
	 * content. Example: addPhoto(-1, -1, ...) yields a new submission, a new document and one
	 * photo.
	 */
	public Submission addPhoto(final int submissionIndex, final int supportingDocumentIndex, final byte[] content,
			final Attachment.AttachmentType attachmentType, final Attachment.ContentType contentType) throws SQLException {
		openDatabase();
		beginTransaction();
		Node submissionNode;
		try {
			Node supportingDocumentNode;
			if (submissionIndex == -1) {
				submissionNode = createInvoiceSubmission();
				supportingDocumentNode = SubmissionSupportModel.createNewSupportingDocumentModel(submissionNode.getNodeID());
				supportingDocumentNode.setId(insertNode(supportingDocumentNode));
				// New documents are tagged with the photo info type, so getSubmissionItemDocument
				// later loads photos for them.
				AdditionalInfoWriter.newInstance().addPhotoType(supportingDocumentNode.getParentNodeID(), supportingDocumentNode.getNodeID());
			} else if (supportingDocumentIndex != -1) {
				submissionNode = getNodeByRowId(submissionIndex);
				supportingDocumentNode = getNodeByRowId(supportingDocumentIndex);
			} else {
				submissionNode = getNodeByRowId(submissionIndex);
				supportingDocumentNode = SubmissionSupportModel.createNewSupportingDocumentModel(submissionNode.getNodeID());
				supportingDocumentNode.setId(insertNode(supportingDocumentNode));
				AdditionalInfoWriter.newInstance().addPhotoType(supportingDocumentNode.getParentNodeID(), supportingDocumentNode.getNodeID());
			}
			final Node photoNode = SubmissionSupportModel.createNewPhotoModel(supportingDocumentNode.getNodeID(), submissionNode.getNodeID());
			photoNode.setId(insertNode(photoNode));
			final Message message = SubmissionSupportModel.createNewMessageModel(submissionNode.getNodeID(), photoNode.getNodeID());
			// insert returns a long, which is narrowed to the int id; the attachment below is
			// linked through this id.
			message.setId((int) MessageRepository.getInstance().insert(message));
			final Attachment attachment = SubmissionSupportModel.createNewPhotoAttachmentModel(attachmentType, contentType);
			attachment.setMessageID(message.getId());
			attachment.setId((int) AttachmentTable.getInstance().insert(attachment));
			// Saving happens inside the try, so if it throws, setTransactionSuccessful is skipped
			// and the inserted rows are never marked successful.
			AttachmentUtils.savePhotoAttachmentContent(attachment, content);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
		// Reloads after endTransaction, so the result reflects the committed rows.
		return new SubmissionRepository().getSubmissionWithRefresh(submissionNode.getNodeID(), true);
	}

	/**
	 * The node's infos with these keys are deleted first. If the node then holds exactly one info,
	 * its infos and the node itself are removed in the same transaction.
	 */
	public Submission deleteInfoKeys(final Node node, final Set<String> keys) {
		openDatabase();
		database.beginTransaction();
		try {
			// The key set is copied into a list because the writer takes a List; keys with no
			// stored info are ignored by the deletion.
			AdditionalInfoWriter.newInstance().deleteItemInfosWithValues(node.getParentNodeID(), node.getNodeID(), new ArrayList<>(keys));
			// Counted inside the same transaction after the key deletion, so the count already
			// reflects the removed infos.
			if (AdditionalInfoDao.getInstance().countPhotos(node.getNodeID(), node.getParentNodeID()) == 1) {
				AdditionalInfoWriter.newInstance()
						.deleteItemInfos(node.getParentNodeID(), Collections.singletonList(node.getNodeID()));
				// The node row is deleted by its row id, after its remaining infos have been
				// removed.
				deleteNodeById(node.getId());
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		// Returns the refreshed submission of the node's parent, even when the node itself was
		// removed.
		return new SubmissionRepository().getSubmissionWithRefresh(node.getParentNodeID(), true);
	}

	/**
	 * Matching documents are deleted for the photo view with their trees. A submission left
	 * without child nodes has its infos and its node removed, outside any transaction here.
	 */
	public Submission deleteSupportingDocuments(final String submissionId, final List<String> itemIds) {
		if (NodeDatabase.getInstance().findSubmissionNode(submissionId) == null) {
			throw BluePostBoxError.nonexistentSubmissionError();
		}
		// Each node matched for this submission and these item ids gets the photo selector before
		// its tree is deleted; ids with no match are skipped.
		for (Node node : queryList(new PhotoQueries.PhotosByNodeIdsQuery(submissionId, itemIds))) {
			node.setDeletedViewSelector(ViewSelector.PHOTO.getValue());
			NodeDatabase.getInstance().deleteNodeTree(node);
		}
		// Checked after all deletions, so removing the last documents also removes the
		// submission's photo infos and its nodes.
		if (!NodeDatabase.getInstance().hasPhotoOrBarcodeItems(submissionId)) {
			AdditionalInfoWriter.newInstance().deletePhotoInfosOfSubmission(submissionId);
			deleteSubmissionAndSupportingDocumentsNodes(submissionId);
			LoggingUtil.debug(LOG_TAG,
					".deleteSupportingDocumentsInTransaction() submission has no child anymore, deleting it");
		}
		// The refresh still runs when the submission itself was just removed.
		return new SubmissionRepository().getSubmissionWithRefresh(submissionId, true);
	}

	/**
	 * Runs one transaction that inserts a KeyValuePair submission node, one supporting-document
	 * node, an InfoType info derived from invoiceNumber, and one info per key-value pair. An empty
	 * list still creates the submission, the document and the info type. The details are read
	 * after commit, or null is returned when the model has no node id.
	 */
	public Submission createKeyValueSubmission(List<KeyValue> keyValues,int invoiceNumber) throws SQLException{
		Node submissionSupportingDocumentNode;
		String supportingDocumentNodeId;

		openDatabase();
		database.beginTransaction();

		try {
			// invoiceNumber goes both to the submission model and to the document's info type
			// below.
			submissionSupportingDocumentNode = SubmissionSupportModel.createNewSubmissionModel(SubmissionType.KeyValuePair,invoiceNumber);
			submissionSupportingDocumentNode.setId(insertNode(submissionSupportingDocumentNode));

			final Node newNode = SubmissionSupportModel.createNewSupportingDocumentModel(submissionSupportingDocumentNode.getNodeID());
			newNode.setId(insertNode(newNode));
			supportingDocumentNodeId = newNode.getNodeID();

			AdditionalInfo additionalInfo = SubmissionSupportModel.createInfoTypeForItem(newNode.getNodeID(), newNode.getParentNodeID(),invoiceNumber);
			AdditionalInfoDao.getInstance().insert(additionalInfo);

			for (KeyValue keyValue : keyValues) {
				// Every pair is keyed to the submission id and to the document id captured above,
				// in list order.
				additionalInfo = SubmissionSupportModel.createNewKVPairModel(submissionSupportingDocumentNode.getNodeID(), supportingDocumentNodeId, keyValue);
				AdditionalInfoDao.getInstance().insert(additionalInfo);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		return submissionSupportingDocumentNode!=null&&submissionSupportingDocumentNode.getNodeID()!=null ?
				new SubmissionRepository().getSubmissionDetails(submissionSupportingDocumentNode.getNodeID()) : null;
	}

	/**
	 * Takes the submission from the row index, or creates a new invoice submission for -1; a null
	 * submission throws inside the transaction, so nothing is committed. An incomplete barcode has
	 * its missing side filled on the existing item; no barcode or a complete one leads to a new
	 * supporting document. Example: the stored ea is present and ep is missing, so epCode is
	 * required, validated and written to that item.
	 */
	public void updateBarcode(final int submissionIndex,final String eACode,final String epCode) throws BluePostBoxError, SQLException {
		Node submissionNode;
		openDatabase();
		database.beginTransaction();
		try {
			if (submissionIndex == -1) {
				submissionNode = createInvoiceSubmission();
			} else {
				submissionNode = getNodeByRowId(submissionIndex);
			}
			if (submissionNode == null) {
				throw BluePostBoxError.nonexistentSubmissionError();
			}
			Barcode barcode = getBarcodeForNode(submissionNode.getNodeID());
			if (barcode != null && !barcode.isComplete()) {
				fillBarcodeCodes(submissionNode.getNodeID(), barcode, eACode, epCode);
			} else {
				createSupportingDocument(submissionNode.getNodeID(), eACode, epCode);
			}

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();

		}
	}

	/**
	 * The name is the first value of the node-name info found for the document's submission, item
	 * and node type; without such an info the name stays as it was.
	 */
	public void loadDocumentName(final SupportingDocument supportingDocument){
		final AdditionalInfo additionalInfo = AdditionalInfoWriter.newInstance()
				.findNodeNameInfo(supportingDocument.getSubmissionID(), 3, supportingDocument.getItemID(), supportingDocument.getNodeType());
		if (additionalInfo != null) {
			supportingDocument.setName(additionalInfo.getValues().get(0).getValue());
		}
	}

	/**
	 * Returns silently when nodeId is null or empty, or when there are no items;
	 * customAdditionalInfo itself must be non-null. parentNode is used as the supporting document,
	 * and null makes createOrUpdateInfoType create one. The info type and the items are written in
	 * one transaction.
	 */
	public void saveAdditionalInfo(final String nodeId, final Node parentNode, final CustomAdditionalInfo customAdditionalInfo) {
		if (StrUtils.isNullOrEmpty(nodeId) || CollectionUtils.isNullOrEmpty(customAdditionalInfo.getPhotoCustomAdditionalInfoItems())) {
			return;
		}

		openDatabase();
		database.beginTransaction();
		try {
			final Node supportingDocumentNode = createOrUpdateInfoType(nodeId, parentNode, customAdditionalInfo);
			saveCustomAdditionalInfo(nodeId, supportingDocumentNode, customAdditionalInfo);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * New keys get consecutive indexes starting one above the document's current maximum; existing
	 * keys use none. Example: maximum 4, two new keys and one existing key gives the new keys 5
	 * and 6. Existing keys have their encryption flag aligned and then their values replaced.
	 */
	private void saveCustomAdditionalInfo(final String nodeId, final Node supportingDocumentNode, final CustomAdditionalInfo customAdditionalInfo){
		int itemIndex = AdditionalInfoDao.getInstance()
				.getMaxIndex(supportingDocumentNode.getNodeID(), supportingDocumentNode.getParentNodeID()) + 1;
		for (PhotoCustomAdditionalInfoItem additionalInfoItem : customAdditionalInfo.getPhotoCustomAdditionalInfoItems()) {
			final AdditionalInfo storedInfoType = AdditionalInfoDao.getInstance()
					.findByTypeAndValue(supportingDocumentNode.getNodeID(), supportingDocumentNode.getParentNodeID(), additionalInfoItem.getKey());

			//we first need to check if item for this key already exists
			if (storedInfoType == null) {
				final AdditionalInfo additionalInfo = SubmissionSupportModel.convertFromCustomAdditionalInfo(additionalInfoItem, supportingDocumentNode.getNodeID(), nodeId, itemIndex);
				AdditionalInfoDao.getInstance().insertAll(Collections.singletonList(additionalInfo), false);
				itemIndex++;
			} else {
				// The flag is updated before the value DAO is chosen, so the replacement values
				// are written under the new encryption setting.
				if (storedInfoType.isEncrypted() != customAdditionalInfo.shouldBeStoredEncrypted()) {
					storedInfoType.setEncrypted(customAdditionalInfo.shouldBeStoredEncrypted());
					AdditionalInfoDao.getInstance().update(storedInfoType);
				}
				// The key's stored values are replaced by the new ones, so a key keeps all of them.
				final AdditionalInfoValueDao valueDao = AdditionalInfoValueDao.getInstance(storedInfoType.isEncrypted(), storedInfoType.shouldEncryptUsingStaticIV());
				valueDao.deleteByParentId(storedInfoType.getId());
				for (final CustomAdditionalInfoValue infoValue : additionalInfoItem.getValues()) {
					final AdditionalInfoValue value = new AdditionalInfoValue();
					value.setAdditionalInfoID(storedInfoType.getId());
					value.setFormatType(infoValue.getFormatType());
					value.setValue(infoValue.getValue());
					valueDao.insert(value);
				}
			}
		}
	}

	/**
	 * For each photo, the message is looked up under parentId by the photo's item id, or by its
	 * reference node id for restructured documents. The first attachment becomes the photo's
	 * attachment; readAttachment is passed through to the lookup. Photos without a message or
	 * attachment keep what they had.
	 */
	public void attachMessagesToPhotos(final String parentId,final SupportingDocument supportingDocument,final boolean readAttachment,final boolean loadThumbnail){
		if (!CollectionUtils.isNullOrEmpty(supportingDocument.getPhotos())) {
			for (Photo eachPhoto : supportingDocument.getPhotos()) {
				final String nodeIdForAttachments = !supportingDocument.isRestructured() ? eachPhoto.getItemID() : eachPhoto.getReferenceNodeID();
				final Message photoMessage = PhotoMessageDao.newInstance().getPhotoMessageWithAttachment(nodeIdForAttachments, parentId, readAttachment);
				if (photoMessage != null && !CollectionUtils.isNullOrEmpty(photoMessage.getAttachments())) {
					eachPhoto.setAttachment(photoMessage.getAttachments().get(0));
					if(loadThumbnail){
						// Generation runs before the read, so the read finds a thumbnail file even
						// for photos that had none.
						PhotoUtils.verifyIfThumbnailExistsAndGenerateIfNeeded(eachPhoto);
						PhotoUtils.readThumbnailFromFile(eachPhoto);
					}
				}
			}
		}
	}

	/**
	 * Sorts in place with Submission.TIME_STAMP_COMPARATOR; a null or empty list is left
	 * untouched.
	 */
	public void sortByTimestamp(final List<Submission> submissions){
		if(submissions != null && submissions.size() > 0){
			Collections.sort(submissions, Submission.TIME_STAMP_COMPARATOR);
		}
	}

	public List<AdditionalInfo> getMetainfos(final SupportingDocument supportingDocument){
		// Plain documents read infos for their own item id, while restructured ones read the infos
		// of their original item ids.
		return !supportingDocument.isRestructured() ? getAdditionalInfos(supportingDocument) : getOriginalAdditionalInfos(supportingDocument);
	}

	private List<AdditionalInfo> getAdditionalInfos(final SupportingDocument supportingDocument){
		return AdditionalInfoDao.getInstance().findByKeyAndValue(supportingDocument.getSubmissionID(), supportingDocument.getItemID());
	}

	/**
	 * Keys infos by getKey; when keys repeat, the info that comes later in the list wins.
	 */
	private Map<String,AdditionalInfo> mapAdditionalInfoByKey(final List<AdditionalInfo> additionalInfoList){
		final Map<String,AdditionalInfo> additionalInfoMap = new HashMap<>();
		for (AdditionalInfo additionalInfo : additionalInfoList) {
			additionalInfoMap.put(additionalInfo.getKey(), additionalInfo);
		}
		return additionalInfoMap;
	}

	private List<AdditionalInfo> getOriginalAdditionalInfos(final SupportingDocument supportingDocument){
		// Relies on setOriginalItemIDs having run first, as getRestructuredDocument does.
		final List<String> originalItemIDs = supportingDocument.getOriginalItemIDs();
		return AdditionalInfoDao.getInstance().findByKeysList(supportingDocument.getSubmissionID(), originalItemIDs);
	}

	/**
	 * Runs one query over the given photo row ids and turns each cursor row into a Photo carrying
	 * its attachment, whose content is always read. The photo and attachment ids come from the
	 * photo_row_id and attachment_row_id columns and override what the mappers set. Thumbnails are
	 * read only on request. Returns null when no row matches; the cursor is closed in finally.
	 */
	public List<Photo> getPhotosWithAttachmentsByIds(List<Integer> photoRowIds, boolean loadThumbnail) {
		final SqlStatement photoAttachmentsByIdsQuery = new PhotoQueries.PhotoAttachmentsByIdsQuery(photoRowIds);
		LoggingUtil.debug(SubmissionDatabase.LOG_TAG, ".getPhotosWithAttachments() execute query:" + photoAttachmentsByIdsQuery.toSql());
		openDatabase();
		List<Photo> result = null;
		Cursor cursor = null;
		try {
			cursor = rawQuery(photoAttachmentsByIdsQuery);
			if (cursor != null && cursor.moveToFirst()) {
				// getCount sizes the list to the number of rows.
				result = new ArrayList<>(cursor.getCount());
				do {
					final Node attachmentQueryNode = new NodeMapper().readNode(cursor);
					final int attachmentNodeId = readNullableInt(cursor, "photo_row_id");
					attachmentQueryNode.setId(attachmentNodeId);

					final Photo photo = SubmissionSupportModel.getPhotoFromNode(attachmentQueryNode);
					final Attachment attachment = new AttachmentRowMapper().toAttachment(cursor);
					attachment.readContent();
					attachment.setId(readNullableInt(cursor, "attachment_row_id"));
					photo.setAttachment(attachment);

					if (loadThumbnail) {
						PhotoUtils.readThumbnailFromFile(photo);
					}
					result.add(photo);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public Map<String,Submission> getSubmissions(final SubmissionType submissionType,final IBaseQueryParameters queryParameters){
		// Loads the full submission for each id. With valid paging the id order is kept; otherwise
		// the list is sorted by timestamp. The LinkedHashMap keeps that order, keyed by submission
		// id; a repeated id keeps its first position with the last value. Null or empty ids give
		// an empty map, never null.
		final List<String> sentAndSendingSubmissionIds = getSentAndSendingSubmissionIds(submissionType,queryParameters);
		final Map<String,Submission> submissionMap;

		if(sentAndSendingSubmissionIds!=null&&sentAndSendingSubmissionIds.size()>0){
			final List<Submission>submissionList = new ArrayList<Submission>(sentAndSendingSubmissionIds.size());
			for(String subId:sentAndSendingSubmissionIds){
				submissionList.add(new SubmissionRepository().getSubmissionFull(subId));
			}
			if(!hasValidPaging(queryParameters)){
				sortByTimestamp(submissionList);
			}

			submissionMap = new LinkedHashMap<String,Submission>(submissionList.size());
			for(Submission submission:submissionList){
				submissionMap.put(submission.getSubmissionID(),submission);
			}
		}else{
			submissionMap = new LinkedHashMap<String,Submission>(0);
		}
		return submissionMap;
	}

	public boolean hasChildNodes(String nodeID) {
		// True when the parent query counts at least one photo node under the id.
		return countRows(new PhotoQueries.PhotoNodesByParentQuery(nodeID)) > 0;
	}

	/**
	 * Inserts a new Invoice submission node without a transaction of its own; addPhoto and
	 * updateBarcode call it inside theirs.
	 */
	public Node createInvoiceSubmission(){
		Node submissionNode = SubmissionSupportModel.createNewSubmissionModel(SubmissionType.Invoice);
		submissionNode.setId(insertNode(submissionNode));

		return submissionNode;
	}

	public List<Node> getChildNodes(String parentId){
		return queryList(new PhotoQueries.PhotoNodesByParentQuery(parentId));
	}

	public List<Node> getLetterNodes(){
		return queryList(new PhotoQueries.RootPhotoNodesQuery());
	}

	public Submission deletePhoto(final int photoIndex) {
		// The root node id serves as the submission id and the parent node id as the document id
		// for the count and the deletion below.
		final Node photoNode = getNodeByRowId(photoIndex);
		if (photoNode == null) {
			throw BluePostBoxError.nonexistentPhotoError();
		}
		// the last photo of a supporting document removes the whole document
		if (countPhotosOfItem(photoNode.getRootNodeID(), photoNode.getParentNodeID()) == 1) {
			deleteSupportingDocuments(photoNode.getRootNodeID(), Collections.singletonList(photoNode.getParentNodeID()));
		} else {
			// With other photos left, only this photo's tree is deleted, for the photo view.
			photoNode.setDeletedViewSelector(ViewSelector.PHOTO.getValue());
			NodeDatabase.getInstance().deleteNodeTree(photoNode);
		}
		// Returns the refreshed submission from the root id in both branches.
		return new SubmissionRepository().getSubmissionWithRefresh(photoNode.getRootNodeID(), true);
	}

	/**
	 * Builds one letter submission per root photo node and skips nodes the model turns into null.
	 * The status message comes from the message keyed by the node id. The timestamp comes from the
	 * received data's ISO 8601 sent date, then from the Timestamp node detail parsed as a long,
	 * and otherwise stays unset. The message counts are added, and the result is sorted by
	 * timestamp into an ordered map.
	 */
	public Map<String, Submission> getLetterSubmissions() {
		final List<Submission> letterSubmissions = new ArrayList<>();
		for (Node node : getLetterNodes()) {
			final String nodeID = node.getNodeID();
			final Message message = MessageRepository.getInstance().findByMessageKey(nodeID);
			final Submission letterSubmission = SubmissionSupportModel.getLetterSubmissionFromNode(node);
			if (letterSubmission != null) {
				letterSubmission.setStatusMessage(new StatusMessage(message,
						StatusMessage.StatusMessageType.Original));
				final ReceivedData receivedData = ReceivedDataStore.getInstance().findById(node.getReceivedDataID());
				if (receivedData != null) {
					letterSubmission.setTimestamp(DateUtils.getTimeFromISO8601(receivedData.getSentDate()));
				} else {
					final NodeDetail timestampDetail = NodeDetailDao.getInstance()
							.getByRowAndKey(node.getId(), NodeDetailKey.Timestamp.toString());
					if (timestampDetail != null) {
						letterSubmission.setTimestamp(NumberUtils.getLongFromString(timestampDetail.getValue()));
					}
				}
				letterSubmission.setMessagesCount(MessageRepository.getInstance().countPhotoMessages(nodeID));
				letterSubmission.setHasUnreadMessages(MessageRepository.getInstance().hasUnreadPhotoMessages(nodeID));
				letterSubmissions.add(letterSubmission);
			}
		}
		Collections.sort(letterSubmissions, Submission.TIME_STAMP_COMPARATOR);
		final Map<String, Submission> submissionMap = new LinkedHashMap<>(letterSubmissions.size());
		for (Submission submission : letterSubmissions) {
			submissionMap.put(submission.getSubmissionID(), submission);
		}
		return submissionMap;
	}

	/**
	 * Loads the item's infos for the photo view and keys them by key. For both eA and eP, the code
	 * is the first entry the values map iterates. A Barcode is returned only when at least one
	 * code is non-empty; otherwise null. Example: an eA info with a value and no eP info gives a
	 * barcode whose ep code is null.
	 */
	public Barcode getBarcode(final String submissionId, final String itemId) {
		final Map<String, AdditionalInfo> infoMap = mapAdditionalInfoByKey(AdditionalInfoDao.getInstance()
				.findByConditionAndSelector(submissionId, itemId, "InfoType", ViewSelector.PHOTO));
		Barcode barcode = null;
		if (infoMap != null && infoMap.size() > 0) {
			final AdditionalInfo eaInfo = infoMap.get("eA");
			String eaCode;
			if (eaInfo != null && eaInfo.getValuesMap() != null && eaInfo.getValuesMap().size() > 0) {
				eaCode = eaInfo.getValuesMap().entrySet().iterator().next().getValue()
						.getValue();
			} else {
				eaCode = null;
			}
			final AdditionalInfo epInfo = infoMap.get("eP");
			String epCode;
			if (epInfo != null && epInfo.getValuesMap() != null && epInfo.getValuesMap().size() > 0) {
				epCode = epInfo.getValuesMap().entrySet().iterator().next()
						.getValue().getValue();
			} else {
				epCode = null;
			}
			if (!StrUtils.isNullOrEmpty(eaCode) || !StrUtils.isNullOrEmpty(epCode)) {
				barcode = new Barcode();
				barcode.setEaCode(eaCode);
				barcode.setEpCode(epCode);
			}
		}
		return barcode;
	}

	public SupportingDocument getSupportingDocument(final int supportingDocumentIndex) {
		// An unknown row throws. Submission item nodes are built from their own infos, and other
		// nodes as restructured documents.
		final Node node = NodeDatabase.getInstance().getNodeByRowId(supportingDocumentIndex);
		if (node == null) {
			throw BluePostBoxError.nonexistentSupportingDocumentError();
		}
		return node.isSubmissionItemNode() ? getSubmissionItemDocument(node) : getRestructuredDocument(node);
	}

	/**
	 * Loads the whole document, including its photos and messages, and returns only its submission
	 * id; an unknown index throws the same error.
	 */
	public String getSubmissionId(final int supportingDocumentIndex) {
		return getSupportingDocument(supportingDocumentIndex).getSubmissionID();
	}

	/**
	 * Returns one submission per root node in query order, loaded with the refresh flag false.
	 */
	public List<Submission> getRootSubmissions() {
		final List<Node> submissionNodes = findSubmissionRootNodes();
		final List<Submission> submissions = new ArrayList<>(submissionNodes.size());
		for (Node node : submissionNodes) {
			submissions.add(new SubmissionRepository().getSubmissionWithRefresh(node.getNodeID(), false));
		}
		return submissions;
	}

	/**
	 * Follows attachment to message to the photo-view node given by the message's context and root
	 * context. Returns null when the message or the node is missing; the attachment row is
	 * expected to exist.
	 */
	public Photo getPhotoByAttachmentId(final int attachmentId) {
		final Attachment attachment = AttachmentTable.getInstance().findById(attachmentId);
		final Message message = MessageRepository.getInstance().findById(attachment.getMessageID());
		if (message != null) {
			final Node photoNode = findNodeWithViewSelector(message.getContextID(), message.getContextType(), message.getContextRootID(),
					message.getContextRootType(), ViewSelector.PHOTO);
			if (photoNode != null) {
				final Photo photo = SubmissionSupportModel.getPhotoFromNode(photoNode);
				photo.setAttachment(attachment);
				PhotoUtils.readThumbnailFromFile(photo);
				return photo;
			}
		}
		return null;
	}

	public List<Submission> getSubmissionList() {
		final List<Node> submissionNodes = findSubmissionListNodes();
		final List<Submission> submissions = new ArrayList<>(submissionNodes.size());
		for (Node node : submissionNodes) {
			submissions.add(new SubmissionRepository().getSubmissionWithRefresh(node.getNodeID(), false));
		}
		return submissions;
	}

	/**
	 * Lists the ids in the same order as getSubmissionList, without loading the submissions.
	 */
	public List<String> getSubmissionIds() {
		final List<Node> submissionNodes = findSubmissionListNodes();
		final List<String> submissionIds = new ArrayList<>(submissionNodes.size());
		for (Node node : submissionNodes) {
			submissionIds.add(node.getNodeID());
		}
		return submissionIds;
	}

	/**
	 * Each migrated node is loaded by its row id through getSubmissionByPosition; a null or empty
	 * node list gives an empty list.
	 */
	public List<Submission> getMigratedLetterSubmissions() {
		LoggingUtil.debug(LOG_TAG, ".getMigratedLetterSubmissions() entered.");
		final List<Submission> letterSubmissions = new ArrayList<>();
		final List<Node> letterNodes = getNodesFromQuery(new PhotoQueries.MigratedNodesQuery().toSql());
		if (!CollectionUtils.isNullOrEmpty(letterNodes)) {
			for (Node node : letterNodes) {
				letterSubmissions.add(new SubmissionRepository().getSubmissionByPosition(node.getId()));
			}
		}
		LoggingUtil.debug(LOG_TAG, ".getMigratedLetterSubmissions() returned " + letterSubmissions.size() + " letters");
		return letterSubmissions;
	}

	/**
	 * The holder creates the instance on the first getInstance call. JVM class initialisation
	 * guarantees it is created once.
	 */
	private static class SingletonHolder {
		/**
		 * Built once, when SingletonHolder is first initialised from getInstance.
		 */
		private static final SubmissionDatabase INSTANCE = new SubmissionDatabase();
	}
}
