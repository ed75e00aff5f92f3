/*
 * Builds an UPDATE that sets uploadStatus to the status name and sendDate to the current time in
 * milliseconds. It targets either one segment by _id or every segment of a group. The constructor
 * chosen decides the target, because only the int constructor sets segmentId.
 */
package ish.de.ibm.com.bluepostboxsdk.segment.query;

import ish.de.ibm.com.bluepostboxsdk.database2.ColumnNames;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class SegmentStatusUpdate implements ColumnNames, SqlStatement
{
	/**
	 * Boxed so that null can mean no id was given; the group constructor leaves it null.
	 */
	private Integer segmentId;
	private String groupId;
	private SentStatus status;
	
	public SegmentStatusUpdate(int segmentId, SentStatus status)
	{
		this.segmentId = segmentId;
		this.status = status;
	}
	
	public SegmentStatusUpdate(String groupId, SentStatus status)
	{
		this.groupId = groupId;
		this.status = status;
	}
	
	@Override
	public String toSql()
	{
		// sendDate is captured when toSql runs, not at construction, so two calls give two
		// timestamps. status must be non-null or toString throws NullPointerException.
		String result = StrUtils.getString("UPDATE SEGMENT SET ", 
				"uploadStatus", "='", status.toString(), "', ", 
				"sendDate", "='", System.currentTimeMillis(), "'");
		
		String withGroup = StrUtils.getString(" WHERE ", "groupID", "='", escapeQuotes(groupId), "'");
		
		// a single segment by id takes precedence over the whole group
		if(segmentId != null)
		{
			result += StrUtils.getString(" WHERE ", "_id", "=", segmentId);
		}
		else
		{
			result += withGroup;
		}
		
		return result;
	}
	
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
