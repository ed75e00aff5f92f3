/*
 * Selects every Segment column except segmentData, providerID and clientID for one group, ordered
 * by segmentSequence ascending. This is the column list SegmentSummaryCursorMapper reads.
 */
package ish.de.ibm.com.bluepostboxsdk.segment.query;

import ish.de.ibm.com.bluepostboxsdk.database2.ColumnNames;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class GroupSegmentsOrderedQuery implements ColumnNames, SqlStatement
{
	private String groupId;
	
	public GroupSegmentsOrderedQuery(String groupId)
	{
		this.groupId = groupId;
	}
	
	@Override
	public String toSql()
	{
		return StrUtils.getString("SELECT ", 
				"_id", ",", 
				"segmentSequence", ",", 
				"lastSegment", ",", 
				"groupID", ",", 
				"receivedDate", ",", 
				"sendDate", ",", 
				"uploadStatus", ",", 
				"topic", " FROM ", 
				"Segment", " WHERE ", 
				"groupID", "='", escapeQuotes(this.groupId), "'", " ORDER BY ", 
				"segmentSequence", " ASC");
	}
	
	/**
	 * Doubles single quotes so a group ID such as a'b becomes a''b inside the literal; null is
	 * returned as null.
	 */
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
