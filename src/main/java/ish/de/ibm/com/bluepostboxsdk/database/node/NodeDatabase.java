/*
 * Stores and reads tree-shaped nodes and the records built from them: submissions, photos,
 * supporting documents, medical areas, persons, medical records and insurance policies. Queries
 * are SqlStatement objects run through helpers inherited from NodeDao, and the cursor rows are
 * mapped to model objects, with payload columns decrypted by CryptoManager. Writes pair each node
 * row with its NodeDetail rows, keyed by the node's row id, so that id must be set before the
 * details are written. Deleting a tree works in two steps: getDescendantNodes gathers the nodes
 * level by level, then deleteNodeTree marks messages, additional info, nodes and details with the
 * deleted view selector inside one transaction.
 */
package ish.de.ibm.com.bluepostboxsdk.database.node;

import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.client.query.IBaseQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.operation.SaveMode;
import ish.de.ibm.com.bluepostboxsdk.operation.SaveRequest;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.ClearViewSelectorQuery;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.MaxAdditionalInfoIndexQuery;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.MaxNodeIndexQuery;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.NodeQueries;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.NodesByDefinitionsQuery;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.NodesByIdsQuery;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.PhotoNodeByIdQuery;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.PhotoQueries;
import ish.de.ibm.com.bluepostboxsdk.data.node.query.MedicalRecordQueries;
import ish.de.ibm.com.bluepostboxsdk.viewselection.ExactViewSelection;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoFormatType;
import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;
import ish.de.ibm.com.bluepostboxsdk.model.akte.MedicalArea;
import ish.de.ibm.com.bluepostboxsdk.model.akte.Person;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.NodeDefinition;
import ish.de.ibm.com.bluepostboxsdk.model.common.definitions.NodesDefinitions;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.Node;
import ish.de.ibm.com.bluepostboxsdk.model.document.ReceivedData;
import ish.de.ibm.com.bluepostboxsdk.model.insurancePolicies.InsurancePolicy;
import ish.de.ibm.com.bluepostboxsdk.model.insurancePolicies.InsurancePolicyDetail;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.MedicalRecordLite;
import ish.de.ibm.com.bluepostboxsdk.model.medicalRecord.details.MedicalRecordDetails;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Barcode;
import ish.de.ibm.com.bluepostboxsdk.model.photo.NodeDetail;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Photo;
import ish.de.ibm.com.bluepostboxsdk.model.photo.Submission;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionSupportModel;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SubmissionType;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SupportingDocument;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.MedicalRecordUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.PhotoUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.db.selection.IdSelection;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoWriter;
import ish.de.ibm.com.bluepostboxsdk.d.message.PhotoMessageDao;
import ish.de.ibm.com.bluepostboxsdk.nodedetail.NodeDetailDao;
import ish.de.ibm.com.bluepostboxsdk.nodedetail.NodeDetailMapper;
import ish.de.ibm.com.bluepostboxsdk.d.receiveddata.ReceivedDataStore;
import ish.de.ibm.com.bluepostboxsdk.d.attachment.AttachmentRowMapper;
import ish.de.ibm.com.bluepostboxsdk.data.node.cursor.NodeCursorMappers;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is shared through getInstance, and the synchronized methods lock on it.
 * openDatabase, rawQuery, queryList, queryFirst, countRows, deleteWhere, execute, the transaction
 * calls and the database field are inherited.
 */
public class NodeDatabase extends NodeDao {

	private static final String LOG_TAG = NodeDatabase.class.getSimpleName();

	/**
	 * The nested holder class is initialised by the JVM only on the first getInstance call, and
	 * class initialisation runs once, so every caller gets the same object.
	 */
	private static class InstanceHolder {
		private static final NodeDatabase INSTANCE = new NodeDatabase();
	}

	public static NodeDatabase getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Runs RootNodesOfTypeQuery for the given parent, maps each row with FullNodeMapper and keeps
	 * only its reference node ID. It returns null, not an empty list, when there are no rows.
	 * getSupportingDocumentUnreferencedPhotoIds passes that result straight into its exclusion
	 * query.
	 */
	private List<String> getRestructuredSubmissionReferencedPageIDs(String pagesParentNodeID) {
		SqlStatement query = new NodeQueries.RootNodesOfTypeQuery(pagesParentNodeID);
		LoggingUtil.debug(LOG_TAG, ".getRestructuredSubmissionReferencedPagesIDs() execute query:" + query.toSql());
		openDatabase();
		Cursor cursor = null;
		List<String> referencedPageIds = null;
		try {
			cursor = rawQuery(query);
			if (cursor != null && cursor.moveToFirst()) {
				// The list is sized from the row count because every row adds exactly one ID.
				referencedPageIds = new ArrayList<String>(cursor.getCount());
				do {
					Node node = new NodeCursorMappers.FullNodeMapper().read(cursor);
					referencedPageIds.add(node.getReferenceNodeID());
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return referencedPageIds;
	}

	/**
	 * Keeps input order and duplicates, one row id per node.
	 */
	private List<Integer> collectRowIds(List<Node> notDeletedNodes) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Node node : notDeletedNodes) {
			ids.add(node.getId());
		}
		return ids;
	}

	/**
	 * Deletes the given list of nodes and all linked data for the given
	 * viewSelector
	 * 
	 * @param nodes .
	 *            list of nodes to be "deleted"
	 * @param viewSelector .
	 */
	private void deleteNodesWithAssociatedData(List<Node> nodes, int viewSelector) {
		// The same row id list drives both deletes: first the node rows for this view selector,
		// then their node details.
		List<Integer> nodeIds = collectRowIds(nodes);
		deleteNodeIdsWithIndex(nodeIds, viewSelector);
		deleteNodeDetailsForIds(nodeIds, viewSelector);
	}

	/**
	 * The caller checks the result for null before reading its node ID.
	 */
	private Node findLatestItemNode(String nodeID) {
		return queryFirst(new PhotoQueries.LatestChildPhotoQuery(nodeID));
	}

	private void deleteNodeIdsWithIndex(List<Integer> nodeIds, int viewSelector) {
		// Builds the selection from the row ids together with the view selector, so only node rows
		// matching both are affected.
		deleteWhere(new ExactViewSelection(nodeIds, viewSelector));
	}

	// Strips leading zeros from the node ID and returns its numeric value plus one
	private int parseNextIndex(String nodeID) {
		// Examples: "0042" loses its zeros to become "42" and yields 43; "7" yields 8.
		if (!StrUtils.isNullOrEmpty(nodeID)) {
			String nodeIndexStr = nodeID.replaceFirst("^0*", ""); //$NON-NLS-1$ //$NON-NLS-2$
			// An all-zero ID such as "000" is left empty after stripping, so "0" is used instead
			// and the result is 1.
			return NumberUtils.getIntFromString(nodeIndexStr.isEmpty() ? "0" : nodeIndexStr) + 1; //$NON-NLS-1$
		}
		// A null or empty ID yields 0, one less than an all-zero ID would give.
		return 0;
	}

	private void deleteNodeDetailsForIds(List<Integer> nodeIds, int viewSelector) {
		// Clears the given view selector from the node details of these row ids.
		execute(new ClearViewSelectorQuery(nodeIds, viewSelector));
	}

	/**
	 * Finds the nodes related to the given nodes by node type and root node
	 * (or parent node, if no root node is set) for the given view selector.
	 * 
	 * @param nodes
	 *            - new nodes
	 * @param viewSelector
	 *            - the current sender viewSelector
	 * @return collection of related nodes
	 */
	private List<Node> findRelatedNodes(List<Node> nodes, int viewSelector) {
		NodesDefinitions definitions = new NodesDefinitions();
		for (Node node : nodes) {
			// One definition per input node, built from its type and node ID.
			NodeDefinition def = new NodeDefinition(node.getNodeType(), node.getNodeID());
			// The root node is preferred as the anchor. If it is blank, the parent takes its
			// place. If both are blank, the definition carries only the type and ID.
			if (!StrUtils.isNullOrEmpty(node.getRootNodeID())) {
				def.setRootNodeID(node.getRootNodeID());
				def.setRootNodeType(node.getRootNodeType());
			} else if (!StrUtils.isNullOrEmpty(node.getParentNodeID())) {
				def.setRootNodeID(node.getParentNodeID());
				def.setRootNodeType(node.getParentNodeType());
			}
			definitions.addNewDefinition(def);
		}
		// All definitions go into a single query, so one call fetches the related nodes for the
		// whole batch.
		return getInstance().queryList(new NodesByDefinitionsQuery(definitions, viewSelector));
	}

	/**
	 * The second argument is passed on as the view selector of RootChildNodesQuery, and rows are
	 * mapped with NodeMapper.
	 */
	private List<Node> getSupportingDocumentNodes(String documentNodeID, String viewSelector) {
		return query(new NodeQueries.RootChildNodesQuery(documentNodeID, viewSelector), new NodeMapper());
	}
	
	/**
	 * Returns -1 for a null or empty list; otherwise it returns the id saveNode gave the last
	 * node. For example, nodes saved as 7, 8 and 9 return 9. With useTransaction false the caller
	 * must already have the database open and manage any transaction itself.
	 */
	public int insertNodes(List<Node> nodes, boolean useTransaction) {
		if (CollectionUtils.isNullOrEmpty(nodes)) {
			return -1;
		}

		int nodeId = -1;
		if (useTransaction) {
			openDatabase();
			beginTransaction();
		}
		try {
			for (Node node : nodes) {
				nodeId = saveNode(node);
				// Node details are replaced only when saveNode returned a positive row id, because
				// the details are keyed to that id.
				if (nodeId > 0) {
					NodeDetailDao.getInstance().replaceForNode(nodeId, node.getNodeDetails(), useTransaction);
				}
				LoggingUtil.debug(LOG_TAG, "Insert new node with nodeID: " + node.getNodeID() + " and parentNodeID: " + node.getParentNodeID());
			}
			// If any save throws, this line is skipped, so endTransaction closes the transaction
			// without the success mark.
			if (useTransaction) {
				setTransactionSuccessful();
			}
		} finally {
			if (useTransaction) {
				endTransaction();
			}
		}
		return nodeId;
	}
	
	/**
	 * Matches an existing row on node ID and type plus parent and root ID and type. Only when all
	 * six match is it an update. Because the method is synchronized on the singleton, two
	 * concurrent calls cannot both miss the lookup and both insert.
	 */
	public synchronized SaveRequest saveOrUpdateNode(Node node) {
		SaveMode savedBy = SaveMode.Create;
		int nodeId;
		Node existingNode = findNodeByParentAndRoot(node.getNodeID(), node.getNodeType(), node.getParentNodeID(), node.getParentNodeType(), node.getRootNodeID(),
				node.getRootNodeType());

		if (existingNode == null) {
			// insert returns a long row id, narrowed to int here. On this path no node details are
			// written.
			nodeId = (int) insert(node);
			node.setId(nodeId);
		} else {
			// The stored row id is copied onto the incoming node so updateNode overwrites that row
			// and ties the details to it.
			nodeId = existingNode.getId();
			node.setId(nodeId);
			updateNode(node);
			savedBy = SaveMode.Update;
		}
		return new SaveRequest(nodeId, savedBy);
	}

	/**
	 * Collects the nodeID column of each row and returns an empty list, not null, when nothing
	 * matches.
	 */
	List<String> getSentAndSendingSubmissionIds(SubmissionType submissionType, IBaseQueryParameters queryParams) {
		List<String> sendingSubmissionsIds = new ArrayList<String>();
		openDatabase();
		SqlStatement query = new PhotoQueries.SubmittedNodeIdsQuery(submissionType, queryParams);
		LoggingUtil.debug(LOG_TAG, ".getSentAndSendingSubmissions execute query: " + query.toSql());
		Cursor cursor = null;
		try {
			cursor = rawQuery(query);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					sendingSubmissionsIds.add(cursor.getString(cursor.getColumnIndexOrThrow("nodeID")));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		LoggingUtil.debug(LOG_TAG, ".getSentAndSendingSubmissions returned: " + sendingSubmissionsIds.size() + " ITEMS.");
		return sendingSubmissionsIds;
	}

	/**
	 * Makes one SubmissionDatabase lookup per matching node, by row id. When no nodes match, it
	 * returns an empty list.
	 */
	public List<SupportingDocument> getSupportingDocuments(String documentNodeID, String supportingDocParent) {
		List<SupportingDocument> result = new ArrayList<SupportingDocument>();
		List<Node> nodes = getSupportingDocumentNodes(documentNodeID, supportingDocParent);

		if (!CollectionUtils.isNullOrEmpty(nodes)) {
			for (Node node : nodes) {
				SupportingDocument supportingDoc = SubmissionDatabase.getInstance().getSupportingDocument(node.getId());
				result.add(supportingDoc);
			}
		}

		return result;
	}

	public List<Node> findNodes(String messageId, List<String> idsToUpdate, List<String> nodeIdsToExclude) {
		return queryList(new NodeQueries.PhotoChildNodesQuery(messageId, idsToUpdate, nodeIdsToExclude));
	}

	/**
	 * Decrypts the caption as the area name. The LinkedHashMap keeps the query's row order, and a
	 * later row with the same contextID replaces the earlier area.
	 */
	Map<String, MedicalArea> getAllMedicalAreas(SqlStatement query) {
		Map<String, MedicalArea> medicalAreas = new LinkedHashMap<String, MedicalArea>();
		openDatabase();
		LoggingUtil.debug(LOG_TAG, ".getAllMedicalAreas execute query: " + query.toSql());
		Cursor cursor = null;
		try {
			cursor = rawQuery(query);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String name = CryptoManager.getInstance().decryptPayload(cursor.getString(cursor.getColumnIndexOrThrow("caption")));
					String medicalAreaId = cursor.getString(cursor.getColumnIndexOrThrow("contextID"));
					int nodeIndex = cursor.getInt(cursor.getColumnIndexOrThrow("nodeIndex"));
					MedicalArea area = new MedicalArea();
					area.setName(name);
					area.setMedicalAreaID(medicalAreaId);
					area.setIndex(nodeIndex);
					medicalAreas.put(medicalAreaId, area);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return medicalAreas;
	}

	/**
	 * Inserts when no row matches the node's six identifying fields. Otherwise it updates only
	 * when the stored node has no received-data record, or DateUtils reports nodeSentDate as later
	 * than the stored sent date. An equal or earlier date leaves the stored row untouched.
	 */
	public synchronized void saveNodeIfNewer(Node nodeToSave, String nodeSentDate) {

		Node nodeFromDatabase = findNodeByParentAndRoot(nodeToSave.getNodeID(), nodeToSave.getNodeType(), nodeToSave.getParentNodeID(), nodeToSave.getParentNodeType(),
				nodeToSave.getRootNodeID(), nodeToSave.getRootNodeType());

		if (nodeFromDatabase == null) {
			// insertNode runs in its own transaction and also writes the node details.
			insertNode(nodeToSave);
		} else {
			ReceivedData receivedDataFromDatabase = ReceivedDataStore.getInstance().findById(nodeFromDatabase.getReceivedDataID());
			// Only a positive comparison result counts as newer. A result of 0, meaning the same
			// date, does not trigger an update.
			if (receivedDataFromDatabase == null || DateUtils.compareStringDates(nodeSentDate, receivedDataFromDatabase.getSentDate()) > 0) {
				nodeToSave.setId(nodeFromDatabase.getId());
				// The stored row id must be set before updating, because updateNode ties the node
				// details to node.getId().
				updateNode(nodeToSave);
			}
		}
	}

	/**
	 * True when SendingStatusQuery counts at least one row for this row id.
	 */
	public boolean existsNodeWithId(int nodeId) {
		return countRows(new PhotoQueries.SendingStatusQuery(nodeId)) > 0;
	}

	public int insertNode(Node node) {
		// Always runs in its own transaction and returns the id saved for this one node, or -1 as
		// insertNodes defines.
		return insertNodes(Collections.singletonList(node), true);
	}

	/**
	 * Each row of SubmissionDetailsQuery carries the submission's node columns and one node
	 * detail. Only the first row builds the Submission and sets its id from submission_id, but
	 * every row, the first included, adds a NodeDetail. The details are then merged in one call.
	 */
	public Submission getSubmissionById(int submissionId) {
		openDatabase();
		Submission submission = null;
		List<NodeDetail> nodeDetails = new ArrayList<NodeDetail>();
		SqlStatement query = new PhotoQueries.SubmissionDetailsQuery(submissionId);
		String sql = query.toSql();
		Cursor cusor = null;
		try {
			// Runs the SQL text directly on the database field with no bind arguments, bypassing
			// the rawQuery helper.
			cusor = database.rawQuery(sql, null);
			if (cusor != null && cusor.moveToFirst()) {
				do {
					if (submission == null) {
						Node node = new NodeCursorMappers.FullNodeMapper().read(cusor);
						submission = SubmissionSupportModel.getSubmissionFromNode(node);
						submission.setId(cusor.getInt(cusor.getColumnIndexOrThrow("submission_id")));
					}
					NodeDetail nodeDetail = new NodeDetailMapper().fromCursor(cusor);
					nodeDetails.add(nodeDetail);
				} while (cusor.moveToNext());
			}
		} finally {
			if (cusor != null) {
				cusor.close();
			}
		}
		SubmissionSupportModel.fillSubmissionWithDetailsFromNodeDetails(submission, nodeDetails);
		return submission;
	}

	/**
	 * Maps each ParentNodesQuery row to a Photo. It returns null, not an empty list, when no rows
	 * match.
	 */
	List<Photo> getRestructuredSupportingDocumentPages(String documentNodeID, String viewSelector) {
		SqlStatement query = new NodeQueries.ParentNodesQuery(documentNodeID, viewSelector);
		LoggingUtil.debug(LOG_TAG, ".getRestructuredSupportingDocumentPages() execute query:" + query.toSql());
		openDatabase();
		Cursor cursor = null;
		List<Photo> supportingDocumentPages = null;
		try {
			cursor = rawQuery(query);
			if (cursor != null && cursor.moveToFirst()) {
				supportingDocumentPages = new ArrayList<Photo>(cursor.getCount());
				do {
					Node node = new NodeCursorMappers.FullNodeMapper().read(cursor);
					Photo photo = SubmissionSupportModel.getPhotoFromNode(node);
					supportingDocumentPages.add(photo);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return supportingDocumentPages;
	}

	/**
	 * Returns the nodes for the provided identifiers
	 * 
	 * @param nodeIds
	 * @return list of nodes
	 */
	public List<Node> getNodesByIds(List<Integer> nodeIds) {
		return queryList(new NodesByIdsQuery(nodeIds));
	}

	/**
	 * Rows hold one key/value pair each, and the decrypted value is grouped per person by
	 * contextID in first-seen order. Both branches add the pair; the first branch also creates and
	 * registers the Person. The map is built inside try and returned from it, and the cursor is
	 * still closed by finally.
	 */
	Map<String, Person> getAllPersons(SqlStatement query) {
		openDatabase();
		LoggingUtil.debug(LOG_TAG, ".getAllPersons execute query: " + query.toSql());
		Cursor cursor = null;
		try {
			cursor = rawQuery(query);
			Map<String, Person> personsMap = new LinkedHashMap<String, Person>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String keyValue = CryptoManager.getInstance().decryptPayload(
							cursor.getString(cursor.getColumnIndexOrThrow("value")));
					String personId = cursor.getString(cursor.getColumnIndexOrThrow("contextID"));
					String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
					int nodeIndex = cursor.getInt(cursor.getColumnIndexOrThrow("nodeIndex"));
					Person person = personsMap.get(personId);
					if (person == null) {
						person = new Person();
						person.setPersonID(personId);
						MedicalRecordUtils.addKeyValueToPerson(person, key, keyValue, nodeIndex);
						personsMap.put(personId, person);
					} else {
						MedicalRecordUtils.addKeyValueToPerson(person, key, keyValue, nodeIndex);
					}
				} while (cursor.moveToNext());
			}
			return personsMap;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Each row's value column is decrypted into one user ID. It returns an empty list when there
	 * are no rows.
	 */
	List<String> getRegisteredUsers(SqlStatement query) {
		openDatabase();
		LoggingUtil.debug(LOG_TAG, ".getRegisteredUsers execute query: " + query.toSql());
		Cursor cursor = null;
		try {
			cursor = rawQuery(query);
			List<String> registeredUsersIds = new ArrayList<String>();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String id = CryptoManager.getInstance().decryptPayload(cursor.getString(cursor.getColumnIndexOrThrow("value")));
					registeredUsersIds.add(id);
				} while (cursor.moveToNext());
			}
			return registeredUsersIds;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	List<Integer> getSupportingDocumentUnreferencedPhotoIds(String documentNodeID, String viewSelector) {
		// Two queries in order. First the reference IDs of the restructured pages are gathered;
		// that list may be null when there are none. Then the document's child nodes are read with
		// those IDs excluded. It returns the remaining row ids, or null when none are left.
		List<String> referencedPageIds = getRestructuredSubmissionReferencedPageIDs(documentNodeID);
		SqlStatement query = new NodeQueries.RootChildNodesExcludingQuery(documentNodeID, viewSelector, referencedPageIds);
		LoggingUtil.debug(LOG_TAG, ".getSupportingDocumentUnreferencedPhotosIds() execute query:" + query.toSql());
		openDatabase();
		Cursor cursor = null;
		List<Integer> unreferencedPages = null;
		try {
			cursor = rawQuery(query);
			if (cursor != null && cursor.moveToFirst()) {
				unreferencedPages = new ArrayList<Integer>(cursor.getCount());
				do {
					Node node = new NodeCursorMappers.FullNodeMapper().read(cursor);
					unreferencedPages.add(node.getId());
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return unreferencedPages;
	}

	void deleteNodeById(int nodeId) {
		// Deletes by row id alone, with no view selector involved.
		deleteWhere(new IdSelection(nodeId));
	}

	/**
	 * Updates the node row and saves each detail, all in one transaction. node.getId() must
	 * already hold the stored row id. The affected-row count is only logged. With null or empty
	 * details, only the node row is written.
	 */
	public void updateNode(Node node) {
		openDatabase();
		beginTransaction();
		try {
			int affectedRows = updateEntity(node);
			if (node.getNodeDetails() != null && node.getNodeDetails().size() > 0) {
				for (NodeDetail nodeDetail : node.getNodeDetails()) {
					// Each detail is re-pointed at the node's row id before saving, so details
					// built without that id end up under the right node.
					nodeDetail.setNodeRowId(node.getId());
					NodeDetailDao.getInstance().saveDetail(nodeDetail);
				}
			}
			LoggingUtil.debug(LOG_TAG, "updateNode() with nodeID " + node.getNodeID() + " affected rows " + affectedRows);
			setTransactionSuccessful();
		} finally {

			endTransaction();
		}
	}

	int countPhotosOfItem(String rootNodeId, String parentNodeId) {
		SqlStatement query = new PhotoQueries.ChildPhotoNodesQuery(rootNodeId, parentNodeId);
		return countRows(query);
	}

	/**
	 * Does not call openDatabase itself. Every row becomes its own MedicalRecordDetails with
	 * exactly one caption and one value; rows are not grouped. Caption, value and unit are
	 * decrypted, while key, caption type and reference IDs are read as stored. The query time is
	 * logged.
	 */
	List<MedicalRecordDetails> getMedicalRecordDetails(SqlStatement query) {
		List<MedicalRecordDetails> medicalRecordDetailsList = new ArrayList<MedicalRecordDetails>();
		Cursor cursor = null;
		try {
			long millis = System.currentTimeMillis();
			cursor = rawQuery(query);
			LoggingUtil.debug(LOG_TAG, ".getMedicalRecordDetails() details query took: " + ((System.currentTimeMillis() - millis)) + " ms.");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String contextId = cursor.getString(cursor.getColumnIndexOrThrow("contextID"));
					String contextRootId = cursor.getString(cursor.getColumnIndexOrThrow("contextRootID"));
					int index = cursor.getInt(cursor.getColumnIndexOrThrow("additionalInfoIndex"));
					String inforKey = cursor.getString(cursor.getColumnIndexOrThrow("key"));
					int formatType = cursor.getInt(cursor.getColumnIndexOrThrow("formatType"));
					int isEditable = cursor.getInt(cursor.getColumnIndexOrThrow("editable"));
					// Only the value 1 counts as editable; 0 or any other integer gives false.
					boolean editable = isEditable == 1 ? true : false;
					int contextType = cursor.getInt(cursor.getColumnIndexOrThrow("contextType"));
					int contextRootType = cursor.getInt(cursor.getColumnIndexOrThrow("contextRootType"));
					String captionType = cursor.getString(cursor.getColumnIndexOrThrow("type"));
					String captionValue = CryptoManager.getInstance().decryptPayload(cursor.getString(cursor.getColumnIndexOrThrow("caption")));
					String infoValue = CryptoManager.getInstance().decryptPayload(cursor.getString(cursor.getColumnIndexOrThrow("value")));
					String infoUnit = CryptoManager.getInstance().decryptPayload(cursor.getString(cursor.getColumnIndexOrThrow("unit")));
					String nodeReferenceNodeId = cursor.getString(cursor.getColumnIndexOrThrow("referenceNodeID"));
					int nodeIndex = cursor.getInt(cursor.getColumnIndexOrThrow("nodeIndex"));
					String parentNodeId = cursor.getString(cursor.getColumnIndexOrThrow("parentNodeID"));

					MedicalRecordDetails medicalRecordDetails = new MedicalRecordDetails();
					AdditionalInfo additionalInfo = new AdditionalInfo();
					List<AdditionalInfoValue> values = new ArrayList<AdditionalInfoValue>();
					List<Caption> captions = new ArrayList<Caption>();
					additionalInfo.setCaptions(captions);
					additionalInfo.setValues(values);
					medicalRecordDetails.setAdditionalInfo(additionalInfo);

					additionalInfo.setContextID(contextId);
					additionalInfo.setContextRootID(contextRootId);
					additionalInfo.setIndex(index);
					additionalInfo.setKey(inforKey);
					additionalInfo.setEditable(editable);
					additionalInfo.setContextType(contextType);
					additionalInfo.setContextRootType(contextRootType);

					Caption caption = new Caption();
					caption.setCaption(captionValue);
					caption.setType(captionType);
					captions.add(caption);

					AdditionalInfoValue additionalInfoValue = new AdditionalInfoValue();
					additionalInfoValue.setFormatType(AdditionalInfoFormatType.valueOf(formatType));
					additionalInfoValue.setValue(infoValue);
					additionalInfoValue.setUnit(infoUnit);
					values.add(additionalInfoValue);

					medicalRecordDetails.setReferenceNodeID(nodeReferenceNodeId);
					medicalRecordDetails.setNodeIndex(nodeIndex);
					medicalRecordDetails.setParentNodeID(parentNodeId);
					medicalRecordDetailsList.add(medicalRecordDetails);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return medicalRecordDetailsList;
	}

	/**
	 * Marks a node, all its descendant nodes and their messages as deleted
	 * with the node's deleted view selector
	 * 
	 * @param node .
	 *            node to delete
	 */
	public void deleteNodeTree(Node node) {

		List<Node> notDeletedNodes = getDescendantNodes(node);
		// Messages are read with the node's current view selector before the transaction starts.
		// Descendants are gathered the same way, before anything is marked deleted.
		List<Message> messages = PhotoMessageDao.newInstance().getMessagesForNodes(notDeletedNodes, node.getViewSelector());
		for (Message message : messages) {
			// The deleted view selector is set on each message object before deleteMessages
			// receives the list.
			message.setDeletedViewSelector(node.getDeletedViewSelector());
		}
		// Uses the database field directly and does not call openDatabase. The three writes either
		// all reach setTransactionSuccessful, or a throw skips the success mark.
		database.beginTransaction();
		try {
			PhotoMessageDao.newInstance().deleteMessages(messages);
			AdditionalInfoWriter.newInstance().removeViewFromNodes(notDeletedNodes, node.getDeletedViewSelector());
			deleteNodesWithAssociatedData(notDeletedNodes, node.getDeletedViewSelector());
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Adds one to the index mapped from PhotoNodeIndexQuery, so a stored index of 4 gives 5 and a
	 * missing row gives 1.
	 */
	public int getNextNodeIndexByContext(String nodeContextID, String rootNodeID) {
		Node contextIndex = queryOne(new PhotoQueries.PhotoNodeIndexQuery(nodeContextID, rootNodeID), new NodeCursorMappers.NodeIndexMapper());
		int result = contextIndex != null ? contextIndex.getIndex() : 0;
		return result + 1;
	}

	/**
	 * Walks the tree breadth-first using the root's view selector. Each round queries the nodes
	 * related to the previous round's nodes and appends them. The walk stops at the first empty
	 * round, and the given node comes first in the result. Example: R related to A and B, and A
	 * related to C, gives rounds [A, B], [C], [] and the result [R, A, B, C].
	 */
	public List<Node> getDescendantNodes(Node node) {
		List<Node> nodesToDelete = new ArrayList<Node>();
		nodesToDelete.add(node);
		List<Node> current = Collections.singletonList(node);

		while (true) {
			current = findRelatedNodes(current, node.getViewSelector());
			if (CollectionUtils.isNullOrEmpty(current)) {
				break;
			}
			nodesToDelete.addAll(current);
		}
		return nodesToDelete;
	}

	/**
	 * Groups rows by contextID into MedicalRecordLite objects in first-seen order. Value and unit
	 * are decrypted, and extraValue must parse as a long. Unlike getInsurancePolicies, any failure
	 * is rethrown, so the caller never gets a partial map.
	 */
	Map<String, MedicalRecordLite> getMedicalRecordObjects(SqlStatement query) {
		Map<String, MedicalRecordLite> medicalRecordLites = new LinkedHashMap<String, MedicalRecordLite>();
		openDatabase();
		LoggingUtil.debug(LOG_TAG, ".getMedicalRecordObjects execute query: " + query.toSql());
		Cursor cursor = null;
		try {
			cursor = rawQuery(query);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String medicalRecordId = cursor.getString(cursor.getColumnIndexOrThrow("contextID"));
					String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
					String value = CryptoManager.getInstance().decryptPayload(cursor.getString(cursor.getColumnIndexOrThrow("value")));
					String unit = CryptoManager.getInstance().decryptPayload(cursor.getString(cursor.getColumnIndexOrThrow("unit")));
					int formatType = cursor.getInt(cursor.getColumnIndexOrThrow("formatType"));
					// Long.parseLong throws NumberFormatException on a null or non-numeric
					// extraValue. The catch below then stops reading and passes the failure on to
					// the caller.
					long extraValue = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("extraValue")));
					int contextType = cursor.getInt(cursor.getColumnIndexOrThrow("contextType"));
					MedicalRecordLite medicalRecordLite = medicalRecordLites.get(medicalRecordId);
					if (medicalRecordLite == null) {
						medicalRecordLite = new MedicalRecordLite();
						medicalRecordLite.setMedicalRecordID(medicalRecordId);
						MedicalRecordUtils.addKeyValueToMedicalRecords(medicalRecordLite, key, value, unit, AdditionalInfoFormatType.valueOf(formatType), extraValue, contextType);
						medicalRecordLites.put(medicalRecordId, medicalRecordLite);
					} else {
						MedicalRecordUtils.addKeyValueToMedicalRecords(medicalRecordLite, key, value, unit, AdditionalInfoFormatType.valueOf(formatType), extraValue, contextType);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LoggingUtil.error(LOG_TAG, e.getMessage());
			// The IllegalStateException wraps the original cause, and finally still closes the
			// cursor before it propagates.
			throw new IllegalStateException("Medical records could not be read completely", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return medicalRecordLites;
	}

	/**
	 * Each joined row yields one Photo. The row id is taken from n_id, overriding what
	 * FullNodeMapper set. An attachment is built only when a_id is greater than 0, and only then
	 * is the thumbnail loaded from file. It returns null when there are no rows.
	 */
	List<Photo> getPhotosWithAttachments(String messageID, String viewSelector) {
		openDatabase();
		Cursor cursor = null;
		List<Photo> result = null;
		try {
			SqlStatement query = new PhotoQueries.MessageAttachmentQuery(messageID, viewSelector);
			cursor = database.rawQuery(query.toSql(), null);

			if (cursor != null && cursor.moveToFirst()) {
				result = new ArrayList<Photo>();
				do {
					int nID = cursor.getInt(cursor.getColumnIndexOrThrow("n_id"));
					Node node = new NodeCursorMappers.FullNodeMapper().read(cursor);
					node.setId(nID);
					Photo photo = SubmissionSupportModel.getPhotoFromNode(node);
					int aID = cursor.getInt(cursor.getColumnIndexOrThrow("a_id"));
					if (aID > 0) {
						Attachment attachment = new AttachmentRowMapper().toAttachment(cursor);
						attachment.setId(aID);
						photo.setAttachment(attachment);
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

	/**
	 * Groups rows into policies by contextID and decrypts value, caption and unit. A row with
	 * importance 1 fills the title while isTitleSet is false, then the subtitle while
	 * isSubTitleSet is false. Any later importance-1 row, and every other row, becomes a paragraph
	 * detail.
	 */
	Map<String, InsurancePolicy> getInsurancePolicies(SqlStatement query) {
		Map<String, InsurancePolicy> insurancePoliciesMap = new LinkedHashMap<String, InsurancePolicy>();
		openDatabase();
		LoggingUtil.debug(LOG_TAG, ".getInsurancePolicies execute query: " + query.toSql());
		Cursor cursor = null;
		try {
			cursor = rawQuery(query);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String insurancePolicyId = cursor.getString(cursor.getColumnIndexOrThrow("contextID"));
					String value = CryptoManager.getInstance().decryptPayload(cursor.getString(cursor.getColumnIndexOrThrow("value")));
					String caption = CryptoManager.getInstance().decryptPayload(cursor.getString(cursor.getColumnIndexOrThrow("caption")));
					String unit = CryptoManager.getInstance().decryptPayload(cursor.getString(cursor.getColumnIndexOrThrow("unit")));
					int insurancePolicyImportance = cursor.getInt(cursor.getColumnIndexOrThrow("importance"));
					int formatType = cursor.getInt(cursor.getColumnIndexOrThrow("formatType"));
					InsurancePolicy insurancePolicy = insurancePoliciesMap.get(insurancePolicyId);
					if (insurancePolicy == null) {
						insurancePolicy = new InsurancePolicy();
						insurancePolicy.setId(insurancePolicyId);
						insurancePolicy.setParagraphList(new ArrayList<InsurancePolicyDetail>());
						insurancePoliciesMap.put(insurancePolicyId, insurancePolicy);
					}
					if (insurancePolicyImportance == 1 && !insurancePolicy.isTitleSet()) {
						insurancePolicy.setTitle(value);
					} else if (insurancePolicyImportance == 1 && !insurancePolicy.isSubTitleSet()) {
						insurancePolicy.setSubTitle(value);
					} else {
						InsurancePolicyDetail insurancePolicyDetail = new InsurancePolicyDetail();
						insurancePolicyDetail.setTitle(caption);
						insurancePolicyDetail.setFormatType(AdditionalInfoFormatType.valueOf(formatType));
						// Amount-type details get a unit; an empty decrypted unit defaults to the
						// euro sign.
						if (insurancePolicyDetail.isValueTypeAmount()) {
							if (StrUtils.isNullOrEmpty(unit)) {
								unit = "€"; //$NON-NLS-1$
							}
							insurancePolicyDetail.setUnit(unit);
						}
						insurancePolicyDetail.setValue(value);
						insurancePolicy.getParagraphList().add(insurancePolicyDetail);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// The error is only logged, so the caller gets whatever policies were built before the
			// failure.
			LoggingUtil.error(LOG_TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return insurancePoliciesMap;
	}

	public int getMaxAdditionalInfoIndex(String nodeContextId) {
		Cursor cursor = null;
		int index = 0;
		try {
			cursor = rawQuery(new MaxAdditionalInfoIndexQuery(nodeContextId));
			// On a new cursor, moveToNext goes to the first row just as moveToFirst would. The
			// result is 0 when there is no row.
			if (cursor != null && cursor.moveToNext()) {
				index = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		LoggingUtil.debug(LOG_TAG, ".getMaxNodeIndexByContextID() next index:" + index);
		return index;
	}

	public Integer getMaxNodeIndexByParentNodeID(String parentNodeID) {
		Cursor cursor = null;
		Integer nodeIndex = null;

		try {
			cursor = rawQuery(new MaxNodeIndexQuery(parentNodeID));
			// Yields null both when there is no row and when the first column is SQL NULL. This
			// lets callers tell "no index yet" apart from an index of 0.
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				nodeIndex = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		LoggingUtil.debug(LOG_TAG, ".getMaxNodeIndexByParentNodeID() last index: " + nodeIndex);
		return nodeIndex;
	}

	/**
	 * Works like getSubmissionById but uses NotSentInvoiceQuery, which hasSubmissions also counts.
	 * The submission is built from the first row only, and no submission_id column is read.
	 */
	public Submission getLatestSubmission() {
		Cursor cursor = null;
		Submission submission = null;
		List<NodeDetail> nodeDetails = new ArrayList<NodeDetail>();

		try {
			cursor = rawQuery(new PhotoQueries.NotSentInvoiceQuery());

			if (cursor != null && cursor.moveToFirst()) {
				do {
					if (submission == null) {
						Node node = new NodeCursorMappers.FullNodeMapper().read(cursor);
						submission = SubmissionSupportModel.getSubmissionFromNode(node);
					}
					NodeDetail nodeDetail = new NodeDetailMapper().fromCursor(cursor);
					nodeDetails.add(nodeDetail);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		SubmissionSupportModel.fillSubmissionWithDetailsFromNodeDetails(submission, nodeDetails);
		return submission;
	}

	/**
	 * False when no submission node exists for the ID. Otherwise it counts KeyValueSubmissionQuery
	 * rows against that node's row id.
	 */
	public boolean isKeyValueSubmission(String rootID) {
		Node rootNode = findSubmissionNode(rootID);
		if (rootNode == null) {
			return false;
		}

		return countRows(new PhotoQueries.KeyValueSubmissionQuery(rootNode.getId())) > 0;
	}

	public List<Node> getSubmissionTree(String submissionID) {
		return query(new PhotoQueries.SubmissionUnionQuery(submissionID), new NodeMapper());
	}

	public boolean hasSubmissions() {
		return countRows(new PhotoQueries.NotSentInvoiceQuery()) > 0;
	}

	/**
	 * Returns the submission nodes that are currently being sent
	 */
	public synchronized List<Node> getSubmissionNodesInSending() {
		LoggingUtil.debug(LOG_TAG, ".getSubmissionsNodesInSending() entered.");
		List<Node> nodes = getNodesFromQuery(new PhotoQueries.SendingPhotoSubmissionsQuery().toSql());
		LoggingUtil.debug(LOG_TAG, ".getSubmissionsNodesInSending() returned " + nodes.size() + " nodes");
		return nodes;
	}

	public List<Node> getNodesByRootNodeID(String rootNodeID) {
		return queryList(new NodeQueries.ContainerChildrenQuery(rootNodeID));
	}

	public List<Node> getNodesByReceivedData(String receivedDataId) {
		return query(new PhotoQueries.PhotoItemsByParentQuery(receivedDataId), new NodeMapper());
	}

	public Node getRootNodeByID(String rootNodeID) {
		// Looks up by the node ID string, not the row id, and takes the first match.
		return queryFirst(new PhotoQueries.NodeByNodeIdQuery(rootNodeID));
	}

	public Node getNodeByReferenceKey(String nodeReferenceKey) {
		return queryFirst(new MedicalRecordQueries.NodeByIdQuery(nodeReferenceKey));
	}

	boolean hasPhotoOrBarcodeItems(String nodeReferenceId) {
		// NodeNameMapper is enough here, since only the presence of a row matters.
		return queryOne(new PhotoQueries.InfoTypePhotoQuery(nodeReferenceId), new NodeCursorMappers.NodeNameMapper()) != null;
	}

	/**
	 * Returns null when BarcodeAdditionalInfoQuery finds no node. Otherwise two additional infos
	 * are read under the node's parent. The parent must resolve to a stored node, because its row
	 * id is read without a null check.
	 */
	Barcode getBarcodeForNode(String nodeId) {
		Barcode barcode = null;
		Node node = queryFirst(new PhotoQueries.BarcodeAdditionalInfoQuery(nodeId));
		if (node != null) {
			AdditionalInfo info = AdditionalInfoWriter.newInstance().findEaInfo(node.getParentNodeID(), 3, node.getNodeID());
			AdditionalInfo personInfo = AdditionalInfoWriter.newInstance().findEpInfo(node.getParentNodeID(), 3, node.getNodeID());
			barcode = SubmissionSupportModel
					.getBarcodeFromAdditionalInfo(getRootNodeByID(node.getParentNodeID()).getId(), node.getNodeID(), info, personInfo);
		}
		return barcode;
	}

	void deleteSubmissionAndSupportingDocumentsNodes(String rootId) {
		// The affected-row count returned by deleteWhere is only logged.
		int deletedNodes = deleteWhere(new PhotoQueries.PhotoChildrenOrContextQuery(rootId));
		LoggingUtil.debug(LOG_TAG, ".deleteSubmissionAndSupportingDocumentsNodes nr of affected rows: " + deletedNodes);
	}

	/**
	 * Counts the items of the given parentNodeID that carry a photo or barcode info type
	 * 
	 * @param parentNodeID
	 * @return - number of rows found
	 */
	public int countItemsByParentNodeID(String parentNodeID) {
		return countRows(new PhotoQueries.PhotoInfoValuesQuery(parentNodeID));
	}

	/**
	 * Counts the photos under the given rootNodeId
	 * 
	 * @param rootNodeId
	 * @return - number of rows found
	 */
	public int countPhotosByRootNodeID(String rootNodeId) {
		return countRows(new PhotoQueries.ChildPhotosByRootQuery(rootNodeId));
	}

	/**
	 * returns proposed next index for node
	 * 
	 * @param contextId
	 * @return
	 */
	public int getNextIndexByContextKey(String contextId) {
		// Parses the latest root photo's node ID: "007" gives 8, and no match gives 0.
		Node node = queryOne(new PhotoQueries.LatestRootPhotoQuery(contextId), new NodeCursorMappers.NodeNameMapper());
		return parseNextIndex(node != null ? node.getNodeID() : null);
	}

	public int getNextIndexByNodeID(String nodeId) {
		// Same rule as getNextIndexByContextKey, applied to the latest child photo of this node.
		Node node = findLatestItemNode(nodeId);
		return parseNextIndex(node != null ? node.getNodeID() : null);
	}

	public Node getFolderNode(String key) {
		return queryFirst(new PhotoNodeByIdQuery(key, 5));
	}

	public void markSendingAsFailed(String nodeID) {
		// Runs a status update for the node ID and returns nothing, whatever number of rows it
		// touches.
		execute(new PhotoQueries.FailedStatusQuery(nodeID));
	}

	public void markSendingAsCorrupt(String nodeID) {
		execute(new PhotoQueries.CorruptStatusQuery(nodeID));
	}

	/**
	 * Returns the nodes read from the given SQL query, each with its row id
	 * 
	 * @param query
	 *            - SQL query to run
	 * @return list of nodes
	 */
	List<Node> getNodesFromQuery(String query) {
		Cursor cursor = null;
		List<Node> resultList = new ArrayList<Node>();
		openDatabase();
		LoggingUtil.debug(LOG_TAG, ".getNodesFromQuery() query: " + query);
		try {

			cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Node node = new NodeCursorMappers.FullNodeMapper().read(cursor);
					// The row id comes from node_ID and overrides what FullNodeMapper set.
					node.setId(cursor.getInt(cursor.getColumnIndexOrThrow("node_ID")));
					resultList.add(node);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return resultList;
	}
}
