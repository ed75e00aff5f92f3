/*
 * One key/value row attached to a node, where the key is the name of a NodeDetailKey constant and
 * the value is always a String. Each static factory fills one key and encodes its value: booleans
 * as "1" or "0", numbers through String.valueOf or StrUtils, the submission type through toString,
 * and the session key encrypted to a string. nodeRowId is left unset by the factories for the
 * caller to fill.
 */
package ish.de.ibm.com.bluepostboxsdk.model.photo;

import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class NodeDetail extends BaseIdentity
{
	private int nodeRowId;
	private String key;
	private String value;

	// -----------------------------------------------------------------------------

	public static NodeDetail createInfoTypeDetail(int infoType)
	{
		NodeDetail nodeDetail = new NodeDetail();
		nodeDetail.setKey(NodeDetailKey.InfoType.toString());
		nodeDetail.setValue(StrUtils.getString(infoType));
		return nodeDetail;
	}

	public static NodeDetail createLateUploadRequired(boolean lateUploadRequired)
	{
		NodeDetail nodeDetail = new NodeDetail();
		nodeDetail.setKey(NodeDetailKey.LateUploadRequired.toString());
		// Boolean flags are stored as "1"/"0", so readers must compare against those strings
		// rather than parse "true".
		nodeDetail.setValue(lateUploadRequired ? "1" : "0");
		return nodeDetail;
	}

	public static NodeDetail createMigratedDetail(boolean migrated)
	{
		NodeDetail nodeDetail = new NodeDetail();
		nodeDetail.setKey(NodeDetailKey.Migrated.toString());
		nodeDetail.setValue(migrated ? "1" : "0");
		return nodeDetail;
	}

	public static NodeDetail createMigrationTimestampDetail(long migrationTimestamp)
	{
		NodeDetail nodeDetail = new NodeDetail();
		nodeDetail.setKey(NodeDetailKey.MigrationTimestamp.toString());
		nodeDetail.setValue(String.valueOf(migrationTimestamp));
		return nodeDetail;
	}

	public static NodeDetail createRestoringDetail(boolean restoring)
	{
		NodeDetail nodeDetail = new NodeDetail();
		nodeDetail.setKey(NodeDetailKey.Restoring.toString());
		nodeDetail.setValue(restoring ? "1" : "0");
		return nodeDetail;
	}

	public static NodeDetail createSegmentsCountDetail(int segmentsCount)
	{
		NodeDetail nodeDetail = new NodeDetail();
		nodeDetail.setKey(NodeDetailKey.SegmentsCount.toString());
		nodeDetail.setValue(String.valueOf(segmentsCount));
		return nodeDetail;
	}

	public static NodeDetail createSentStatusDetail(String sentStatusValue)
	{
		NodeDetail nodeDetail = new NodeDetail();
		nodeDetail.setKey(NodeDetailKey.SentStatus.toString());
		// The caller supplies the already-encoded status string; nothing checks it here.
		nodeDetail.setValue(sentStatusValue);
		return nodeDetail;
	}

	public static NodeDetail createSessionKeyNodeDetail(byte[] sessionKey)
	{
		NodeDetail nodeDetail = new NodeDetail();
		// The raw key bytes are never stored; only the string from the CryptoManager singleton
		// goes into the value.
		String sessionKeyStr = CryptoManager.getInstance().encryptBytesToString(sessionKey);
		nodeDetail.setKey(NodeDetailKey.SessionKey.toString());
		nodeDetail.setValue(sessionKeyStr);
		return nodeDetail;
	}

	public static NodeDetail createSubmissionTypeDetail(SubmissionType submissionType)
	{
		NodeDetail nodeDetail = new NodeDetail();
		nodeDetail.setKey(NodeDetailKey.SubmissionType.toString());
		nodeDetail.setValue(submissionType.toString());
		return nodeDetail;
	}

	public static NodeDetail createTimestampDetail(long timestamp)
	{
		NodeDetail nodeDetail = new NodeDetail();
		nodeDetail.setKey(NodeDetailKey.Timestamp.toString());
		nodeDetail.setValue(String.valueOf(timestamp));
		return nodeDetail;
	}

	// -----------------------------------------------------------------------------

	public String getKey()
	{
		return key;
	}

	public int getNodeRowId()
	{
		return nodeRowId;
	}

	public String getValue()
	{
		return value;
	}

	// -----------------------------------------------------------------------------

	public void setKey(String key)
	{
		this.key = key;
	}

	public void setNodeRowId(int nodeRowId)
	{
		this.nodeRowId = nodeRowId;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	// -----------------------------------------------------------------------------
}
