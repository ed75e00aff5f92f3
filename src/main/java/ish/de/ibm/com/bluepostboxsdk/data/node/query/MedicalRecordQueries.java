/*
 * Builds SQL text for reading medical-record data from the Node, AdditionalInfo,
 * AdditionalInfoValue, Caption and NodeDetails tables. Each nested class implements SqlStatement:
 * its constructor keeps the filter values, and toSql assembles the statement from the pieces
 * passed to StrUtils.getString. Person and medical-area IDs and the word "true" are encrypted with
 * the signing key before they are compared with stored values. Caller-supplied text placed inside
 * quoted literals first goes through escapeSqlLiteral. Most queries keep only rows whose
 * viewSelector has every bit of the chosen selector set, tested as (viewSelector & v) = v.
 */
package ish.de.ibm.com.bluepostboxsdk.data.node.query;

import ish.de.ibm.com.bluepostboxsdk.client.query.MedicalRecordQueryParams;
import ish.de.ibm.com.bluepostboxsdk.database2.AdditionalInfoContract;
import ish.de.ibm.com.bluepostboxsdk.database2.CaptionContract;
import ish.de.ibm.com.bluepostboxsdk.database2.NodeContract;
import ish.de.ibm.com.bluepostboxsdk.database2.NodeDetailsContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.model.AdditionalInfoImportance;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;
import ish.de.ibm.com.bluepostboxsdk.model.photo.NodeDetailKey;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.utils.CollectionUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.ViewSelector;

import java.util.List;

public class MedicalRecordQueries implements CaptionContract,AdditionalInfoContract,NodeContract {

	// Doubles single quotes so a value cannot end the SQL string literal it is placed in; null stays null.
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Pages over matching contexts first, then returns every AdditionalInfo row, with its value,
	 * of the contexts on that page.
	 */
	public static class MedicalRecordSearchQuery implements SqlStatement {

		private String encryptedPersonId;
		private String encryptedMedicalAreaId;
		private List<String> contextIdList;
		private String contextId;
		private int pageIndex;
		private int pageSize;
		/**
		 * Stays MEDICALRECORD unless the params supply a non-null selector.
		 */
		private ViewSelector viewSelector = ViewSelector.MEDICALRECORD;

		/**
		 * Returns an empty string when pageSize is zero or negative, so the query is not paged.
		 * With pageIndex 2 and pageSize 20 it returns " LIMIT 20 OFFSET 40", which is the third
		 * page.
		 */
		private String buildLimitClause(int pageIndex,int pageSize) {
			StringBuilder limitClause=new StringBuilder();
			if(pageSize>0)
			{
				limitClause.append(" LIMIT ");
				limitClause.append(pageSize);
				limitClause.append(" OFFSET ");
				limitClause.append((pageIndex*pageSize));
			}
			return limitClause.toString();
		}

		/**
		 * With null params every field keeps its default: no person or area filter, no context
		 * filter, and pageSize 0, so every context is returned. An empty person or area ID leaves
		 * its field null, so that filter is skipped.
		 */
		public MedicalRecordSearchQuery(MedicalRecordQueryParams medicalRecordQueryParams){
			if(medicalRecordQueryParams!=null) {
				if(!StrUtils.isNullOrEmpty(medicalRecordQueryParams.getPersonID())) {
					// The query compares this encrypted form with AdditionalInfoValue.value, so
					// the same key must be used here as when the value was stored.
					encryptedPersonId = CryptoManager.getInstance().encryptStringWithSigningKey(medicalRecordQueryParams.getPersonID());
				}
				if(!StrUtils.isNullOrEmpty(medicalRecordQueryParams.getMedicalAreaID())) {
					encryptedMedicalAreaId = CryptoManager.getInstance().encryptStringWithSigningKey(medicalRecordQueryParams.getMedicalAreaID());
				}
				contextId = medicalRecordQueryParams.getContextID();
				pageIndex = medicalRecordQueryParams.getPageIndex();
				pageSize = medicalRecordQueryParams.getPageSize();
				if(medicalRecordQueryParams.getViewSelector()!=null) {
					viewSelector= medicalRecordQueryParams.getViewSelector();
				}
				contextIdList=medicalRecordQueryParams.getContextIDList();
			}
		}
		@Override
		public String toSql() {
			// Both filter fragments are built even when their ID is null; the branch below keeps
			// only the ones that apply. Each keeps contexts that have an AdditionalInfo row with
			// the given key and a value row equal to the encrypted ID.
			String personId=StrUtils.getString(" AND ","contextID"," IN ( "," SELECT ","contextID", " FROM "," (SELECT ","additionalInfoID"," FROM ","AdditionalInfoValue"," WHERE ","value"," = '",escapeSqlLiteral(encryptedPersonId),"') as aiv "," INNER JOIN ","(SELECT ","contextID",",","_id"," FROM ","AdditionalInfo"," WHERE ","key","='","personID","') as ai"," ON aiv.","additionalInfoID","=ai.","_id",")");
			String medicalAreaId=StrUtils.getString(" AND ","contextID"," IN ( "," SELECT ","contextID", " FROM "," (SELECT ","additionalInfoID"," FROM ","AdditionalInfoValue"," WHERE ","value"," = '",escapeSqlLiteral(encryptedMedicalAreaId),"') as aiv "," INNER JOIN ","(SELECT ","contextID",",","_id"," FROM ","AdditionalInfo"," WHERE ","key","='","medicalAreaID","') as ai"," ON aiv.","additionalInfoID","=ai.","_id",")");
			// No IDs gives no filter, a person ID alone keeps its own fragment, both IDs chain the
			// two AND clauses, and an area ID alone replaces the person fragment with the area
			// one.
			if (encryptedPersonId == null && encryptedMedicalAreaId == null) {
				personId="";
			} else if (encryptedPersonId != null) {
				if (encryptedMedicalAreaId != null) {
					personId +=medicalAreaId;
				}
			} else {
				personId = medicalAreaId;
			}
			// This condition goes after the paged subquery, so it narrows the returned rows but
			// not which contexts fill a page. It keeps contextType 6 or 40 and only the listed key
			// and importance pairs; nodeName is accepted at both HIGH and NORMAL importance.
			String aidType= StrUtils.getString(" AND (a.","viewSelector"," & ",viewSelector.getValue(),") = ",viewSelector.getValue()," AND (","contextType","=",6," OR ","contextType"," = ",40,") "," AND ((","key","='","nodeName","' AND ","importance"," = ",AdditionalInfoImportance.HIGH.getValue(),") OR ("
					,"key","='","treatmentStart","' AND ","importance"," = ",AdditionalInfoImportance.LOW.getValue(),") OR ("
					,"key",
					" ='","treatmentEnd","' AND ","importance"," = ",AdditionalInfoImportance.LOW.getValue(),") OR ("
					,"key","='","invoiceAmount","' AND "
					,"importance","="
					,AdditionalInfoImportance.HIGH.getValue()
					,") OR ("
					,"key"," = '","iconType","' AND "
					,"importance"," = "
					,AdditionalInfoImportance.LOW.getValue()
					,") OR ("
					,"key"," ='","nodeName","' AND "
					,"importance","= "
					,AdditionalInfoImportance.NORMAL.getValue()
					,"))");

			// A single contextId and a contextIdList can both be set; they are ANDed, so a row
			// must satisfy both.
			if(contextId!=null) {
				aidType +=" AND contextID='"+escapeSqlLiteral(contextId)+"'";
			}
			if(!CollectionUtils.isNullOrEmpty(contextIdList)) {
				aidType +=" AND contextID IN ( ";
				// Every entry but the last is followed by a separator, and the last closes the
				// list. Two entries x and y give " AND contextID IN ( 'x'  , 'y' )". The non-empty
				// check above keeps get(size-1) in range.
				for(int i=0;i<contextIdList.size()-1;i++) {
					aidType+="'"+escapeSqlLiteral(contextIdList.get(i))+"'"+"  , ";
				}
				aidType+="'"+escapeSqlLiteral(contextIdList.get(contextIdList.size()-1))+"'"+" )";
			}

			// The inner subquery picks the distinct contextIDs of nodes that match the view
			// selector and the person or area filter. It sorts them by their largest extraValue,
			// newest-looking first, and then applies LIMIT and OFFSET. The outer LEFT JOIN keeps
			// AdditionalInfo rows that have no value row, with null value, unit and formatType.
			String aidSql=StrUtils.getString("SELECT a.","contextID"," as ","contextID",", a.","contextType"," as ","contextType",", a."
					,"key"," as ","key",", v."
					,"value"," as ","value",", v."
					,"unit"," as ","unit",", a."
					,"extraValue"," as ","extraValue",", v."
					,"formatType"," as ","formatType"," FROM "
					,"AdditionalInfo"
					," as a LEFT JOIN ","AdditionalInfoValue",
					" v ON a.",
					"_id",
					" = ",
					"v.",
					"additionalInfoID",
					" WHERE a.",
					"contextID",
					" IN ( SELECT DISTINCT ",
					"contextID",
					" FROM ",
					"Node",
					" n JOIN ",
					"AdditionalInfo",
					" ai  ON n."
					,"nodeID"
					," = ai.",
					"contextID",
					" WHERE (n.",
					"viewSelector",
					" & ",
					viewSelector.getValue(),
					") = ",
					viewSelector.getValue()
					,personId
					," GROUP BY ",
					"contextID",
					" ORDER BY MAX (["
					,"extraValue",
					"]) DESC ",
					buildLimitClause(pageIndex,pageSize),
					") ",aidType);
			return aidSql;
		}

	}

	/**
	 * Lists the Normal-type captions, in one language, of the "Name" entries of nodes of type 35
	 * under type 34. Only entries whose "Enabled" value equals the encrypted "true" are listed,
	 * and results are ordered by nodeIndex.
	 */
	public static class CaptionNameQuery implements SqlStatement {

		private String language;
		/**
		 * Null means captions for every matching context are returned.
		 */
		private String contextId=null;

		public CaptionNameQuery(String language){
			this.language=language;
		}

		public CaptionNameQuery(String language,String contextID) {
			this.language=language;
			contextId=contextID;
		}
		@Override
		public String toSql() {
			// Stored values are encrypted, so "true" has to be encrypted the same way to match the
			// Enabled flag.
			String encryptedTrue=CryptoManager.getInstance().encryptStringWithSigningKey("true");
			// Caption is LEFT JOINed, but the WHERE clause tests c.language and c.type, so entries
			// without a matching caption are dropped from the result.
			String contextName= StrUtils.getString("SELECT ","contextID",",","caption",", ","nodeIndex"," FROM ","(SELECT * FROM ","AdditionalInfo"," WHERE ","key"," = ","'","Name","' AND ","contextType","=",35," AND ","contextRootType","=",34," AND ","contextID"," IN ","(SELECT ","contextID"," FROM (SELECT ","additionalInfoID"," FROM ","AdditionalInfoValue"," WHERE ","value","='",encryptedTrue,"') AS aiv INNER JOIN ","(SELECT ","contextID",",","_id"," FROM ","AdditionalInfo"," WHERE ","key","='Enabled","' AND ","contextType","=",35," AND ","contextRootType","=34",") AS ai ON aiv.","additionalInfoID","=ai.","_id",")) AS a LEFT JOIN ","Caption"," c on c.","additionalInfoID","=a.","_id"," INNER JOIN "
					,"Node"
					," n ON a."
					,"contextID"
					,"=n."
					,"nodeID"
					," WHERE n."
					,"nodeType"
					,"="
					,35
					," AND n."
					,"parentNodeType"
					,"="
					,34
					," AND c.","language","='",escapeSqlLiteral(language),
							"'AND c."
					,"type"
					,"='"
					,Caption.CAPTION_TYPE.Normal.name()
					,"'"
					," AND (n."
					,"viewSelector"
					," & ",ViewSelector.MEDICALRECORD.getValue(),")="
					,ViewSelector.MEDICALRECORD.getValue());
			String sqlQuery=contextName;
			if(contextId!=null){
				// Appended after the view-selector condition and before ORDER BY, because ORDER BY
				// must close the statement.
				sqlQuery +=" AND contextID = '"+escapeSqlLiteral(contextId)+"'";
			}
			sqlQuery+= " ORDER BY n.nodeIndex";
			return sqlQuery;
		}
	}

	/**
	 * Selects the medical-record nodes of type 40 whose NodeDetails row for the SentStatus key
	 * holds the status from getSentStatus. n._ID is repeated as node_ID alongside all node
	 * columns.
	 */
	public static class SentStatusQuery implements NodeDetailsContract,SqlStatement {

		@Override
		public String toSql() {
			String sql=StrUtils.getString(" SELECT n.*,n._ID as node_ID FROM (SELECT * FROM ","Node"," WHERE ","nodeType","=",40," AND ","(","viewSelector"," & ",ViewSelector.MEDICALRECORD.getValue(),") = ",ViewSelector.MEDICALRECORD.getValue(),") as n",
					" INNER JOIN ( SELECT * FROM ","NodeDetails"," WHERE ","key","='",NodeDetailKey.SentStatus, "' AND ","value","='",getSentStatus().toString(),"') d ON d.","nodeRowId","=","n.","_id");
			return sql;
		}
		/**
		 * The toString form of this status is compared with NodeDetails.value. As written it
		 * always asks for nodes still in the Sending state.
		 */
		SentStatus getSentStatus() {
			return SentStatus.Sending;
		}

	}

	/**
	 * Returns the Name, Role and registeredUser entries, with their values, for enabled contexts
	 * of node type 37 under type 36, ordered by nodeIndex.
	 */
	public static class NodeRoleQuery implements SqlStatement {

		/**
		 * Null returns entries for every enabled context; set, it limits results to that one
		 * context.
		 */
		private String contextId = null;

		public NodeRoleQuery(){
		}
		public NodeRoleQuery(String contextID){
			contextId=contextID;
		}
		@Override
		public String toSql() {
			// Matches the Enabled flag the same way as CaptionNameQuery, by comparing with the
			// encrypted "true".
			String encryptedTrue=CryptoManager.getInstance().encryptStringWithSigningKey("true");
			String nodeName=StrUtils.getString("SELECT ","contextID"," , ","key",","
					,"value"
					," ,"
					,"nodeIndex"
					," FROM "
					,"( SELECT * FROM "
					,"AdditionalInfo"
					," WHERE "
					,"contextType"
					," = "
					,37
					," AND "
					,"contextRootType"
					," = "
					,36
					," AND ","contextID"," IN ( SELECT "
					,"contextID"
					," FROM ( SELECT "
					,"additionalInfoID"
					," FROM "
					,"AdditionalInfoValue"
					," WHERE "
					,"value"
					,"='"
					,encryptedTrue,"') AS aiv INNER JOIN ( SELECT "
					,"contextID",","
					,"_id"
					," FROM "
					,"AdditionalInfo"
					," WHERE "
					,"key"
					," ='"
					,"Enabled"
					,"' "
					,"AND "
					,"contextType"
					,"="
					,37
					," AND "
					,"contextRootType"
					," ="
					,36
					," ) AS ai ON aiv."
					,"additionalInfoID"
					,"=ai."
					,"_id"
					,")) AS a LEFT JOIN "
					,"AdditionalInfoValue"
					," v ON a."
					,"_id"
					,"=v."
					,"additionalInfoID"
					," INNER JOIN "
					,"Node"
					," n ON a."
					,"contextID"
					,"=n.","nodeID"," WHERE "," n.","nodeType="
					,37
					," AND n."
					,"parentNodeType"
					,"="
					,36
					," AND("
					,"key"
					," = '"
					,"Name",
					"' OR ",
							"key"," = '",
							"Role",
							"' OR ","key"," = '","registeredUser","') AND (n.",
							"viewSelector"," & ",
							ViewSelector.MEDICALRECORD.getValue(),
							")=",
							ViewSelector.MEDICALRECORD.getValue());
			// The optional context filter must come before the ORDER BY appended below.
			String sqlQuery=nodeName;
			if(contextId!=null) {
				sqlQuery +=" AND contextID = '"+escapeSqlLiteral(contextId)+"'";
			}
			sqlQuery +=" ORDER BY n.nodeIndex";
			return sqlQuery;
		}
	}

	/**
	 * Returns only the Name values of type 37 contexts under type 36 for which both the Enabled
	 * and the registeredUser entries equal the encrypted "true". Each flag is checked by its own
	 * IN subquery, so a context needs both flags to appear.
	 */
	public static class NameValueQuery implements SqlStatement {
		@Override
		public String toSql() {
			String encryptedTrue=CryptoManager.getInstance().encryptStringWithSigningKey("true");
			String sql = StrUtils.getString("SELECT ","value"," FROM( SELECT * FROM ","AdditionalInfo"," WHERE ","contextType"," = ",37," AND ","contextRootType"," = ",36," AND ","contextID"," IN(",
					"SELECT ",
							"contextID",
							" FROM(SELECT ",
							"additionalInfoID",
							" FROM ",
							"AdditionalInfoValue",
							" WHERE ","value"," = '",encryptedTrue,"' ) AS aiv INNER JOIN(SELECT ","contextID",", ","_id"," FROM ","AdditionalInfo"," WHERE ","key"," = '","Enabled","' ",
							" AND ","contextType"," = ",37,
							" AND ","contextRootType"," = ",36,") AS ai ON aiv.","additionalInfoID"," = ai.","_id",")",
							" AND ","contextID"," IN(","SELECT ",
							"contextID",
							" FROM(SELECT ",
							"additionalInfoID",
							" FROM ",
							"AdditionalInfoValue",
							" WHERE ",
							"value"," = '",encryptedTrue,"' ) AS aiv INNER JOIN(SELECT ","contextID",", ","_id"," FROM ","AdditionalInfo",
							" WHERE ","key"," = '","registeredUser","' ",
							" AND ","contextType"," = ",37,
							" AND ","contextRootType"," = ",36,") AS ai ON aiv.","additionalInfoID"," = ai.","_id",
									")) AS a LEFT JOIN ",
									"AdditionalInfoValue"," v ON a.","_id"," = v.",
									"additionalInfoID"," INNER JOIN ","Node"," n ON a.","contextID"," = n.",
									"nodeID"," WHERE n.","nodeType"," = ",37," AND n.","parentNodeType",
									" = ",36," AND ( ","key"," = '","Name","') AND (n.","viewSelector",
									" & ",ViewSelector.MEDICALRECORD.getValue(),")=",ViewSelector.MEDICALRECORD.getValue()
			);
			return sql;
		}

	}

	/**
	 * Returns a node's own entries below importance 3, together with every entry whose
	 * contextRootID is that node. Each row carries the caption in the requested language when one
	 * exists.
	 */
	public static class AdditionalInfoCaptionQuery  implements SqlStatement {
		private String nodeId;
		private String language;

		public AdditionalInfoCaptionQuery(String nodeId, String lang){
			this.nodeId=nodeId;
			language=lang;
		}

		@Override
		public String toSql() {
			// The node ID is escaped once and used in three literals below.
			String escapedNodeId = escapeSqlLiteral(nodeId);
			// In the ON clause AND binds tighter than OR, so a row is joined when it belongs to
			// the node with importance under 3, or when its root is the node. The CASE sorts the
			// node's own entries by additionalInfoIndex and the other entries by their node's
			// nodeIndex. Because the Caption language test sits in the ON clause, entries without
			// a caption are kept with null caption columns.
			return  StrUtils.getString(
					"SELECT ai.", "contextID",
							", ai.", "contextRootID",
							",ai.", "additionalInfoIndex",
							",", "ai.", "key",
							",aiv.", "formatType",
							",ai.", "editable",
							",ai.", "contextType",
							",", "ai.", "contextRootType",
							",c.", "type",
							",", "c.", "caption",
							",aiv.", "value",
							",aiv.", "unit",
							",n.", "referenceNodeID",
							",", "n.", "parentNodeID",
							", (CASE WHEN ai.", "contextID",
							" = '", escapedNodeId,
							"' THEN ai.", "additionalInfoIndex",
							" ELSE n.", "nodeIndex",
							" END) as ", "nodeIndex", ","
							, "ai.", "additionalInfoIndex"
							, " FROM ", "Node", " n",
							" JOIN ", "AdditionalInfo", " ai on ai.", "contextID", " = n.", "nodeID",
							" AND (ai.", "contextID", " = '", escapedNodeId,
							"' AND ", "importance", " < 3 OR",
							" ai.", "contextRootID", "='", escapedNodeId, "')",
							" AND (n.", "viewSelector", " & ", ViewSelector.MEDICALRECORD.getValue(), ") = ", ViewSelector.MEDICALRECORD.getValue()
							, " LEFT JOIN ", "AdditionalInfoValue", " aiv ON aiv.", "additionalInfoID", " = ai.", "_id",
							" LEFT JOIN ", "Caption", " c ON c.", "additionalInfoID", " = ai.", "_id", " AND c.", "language", "='", escapeSqlLiteral(language), "'"
							, " ORDER BY ", "nodeIndex", ", ai.", "additionalInfoIndex");
		}

	}

	/**
	 * Fetches the node with the given nodeID, but only if it is of type 40 and visible in the
	 * medical-record view.
	 */
	public static class NodeByIdQuery implements SqlStatement {
		private String nodeId;
		public NodeByIdQuery(String nodeId){
			this.nodeId=nodeId;
		}

		@Override
		public String toSql() {
			return  StrUtils.getString("SELECT * FROM ","Node"," WHERE ",
					"nodeID","='",escapeSqlLiteral(nodeId),"'"," AND ","nodeType","=",40," AND ",
					"(","viewSelector"," & ",ViewSelector.MEDICALRECORD.getValue(),") = ",ViewSelector.MEDICALRECORD.getValue());
		}

	}

	/**
	 * Lists the captions and values of enabled type 39 contexts under type 38 that belong to one
	 * person, leaving out entries of LOW importance.
	 */
	public static class ValueSearchQuery implements SqlStatement {
		private String encryptedPersonId;
		private String language;

		public ValueSearchQuery(String personId, String language){
			// Encrypted at construction so toSql can compare it directly with stored person IDs.
			encryptedPersonId=CryptoManager.getInstance().encryptStringWithSigningKey(personId);
			this.language=language;
		}
		@Override
		public String toSql() {
			String encryptedTrue = CryptoManager.getInstance().encryptStringWithSigningKey("true");
			// Caption is INNER JOINed, so entries with no caption in the requested language are
			// left out. The context must pass both the Enabled subquery and the personID subquery,
			// and results are ordered by nodeIndex and then additionalInfoIndex.
			return  StrUtils.getString(
					"SELECT ", "contextID",
							", ", "value",
							" , ", "formatType",
							" , ", "caption",
							" , ", "unit",
							" , ", "importance",
							"  FROM ( SELECT * FROM ", "AdditionalInfo",
							" WHERE ", "contextType", " = ", 39,
							" AND ", "contextRootType", " = ", 38,
							" AND ", "contextID", " IN ( SELECT ", "contextID",
							" FROM ( SELECT ", "additionalInfoID", " FROM ", "AdditionalInfoValue",
							" WHERE ", "value", "='", encryptedTrue,
							"') AS aiv INNER JOIN ( SELECT ", "contextID", ",", "_id",
							" FROM ", "AdditionalInfo",
							" WHERE ", "key", "='", "Enabled", "' AND ",
							"contextType", "=", 39,
							" AND ", "contextRootType", " = ", 38,
							" ) AS ai ON aiv.", "additionalInfoID", " = ai.", "_id", " ) AND ",
							"contextID", " IN ( SELECT ",
							"contextID", " FROM  ( SELECT ", "additionalInfoID",
							" FROM ", "AdditionalInfoValue", " WHERE ", "value", " = '", escapeSqlLiteral(encryptedPersonId), "') AS aiv  INNER JOIN ( SELECT ", "contextID", ", ", "_id",
							" FROM ", "AdditionalInfo", " WHERE ", "key", "='", "personID", "' AND ",
							"contextType", "=", 39,
							" AND ", "contextRootType", " = ", 38, ") AS ai ON aiv.",
							"additionalInfoID", "=ai.", "_id",
							")) AS a LEFT JOIN ", "AdditionalInfoValue", " v ON a.", "_id", "=v.",
							"additionalInfoID", " INNER JOIN ", "Caption", " c ON a.", "_id", "=c.", "additionalInfoID",
							" INNER JOIN ", "Node", " n ON n.", "nodeID", "=a.",
							"contextID", " AND ",
							"importance", "!=", AdditionalInfoImportance.LOW.getValue(), " AND c.", "language", "='", escapeSqlLiteral(language),
							"' AND n.", "viewSelector", "& ", ViewSelector.MEDICALRECORD.getValue(), " = ", ViewSelector.MEDICALRECORD.getValue(),
							" ORDER BY n.", "nodeIndex", ", ", "additionalInfoIndex");
		}

	}
}
