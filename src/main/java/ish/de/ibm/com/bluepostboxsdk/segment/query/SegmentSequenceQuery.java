/*
 * Selects the _id of the segment at one sequence position within a group. Its single column suits
 * SegmentIdCursorMapper.
 */
package ish.de.ibm.com.bluepostboxsdk.segment.query;

import ish.de.ibm.com.bluepostboxsdk.database2.ColumnNames;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class SegmentSequenceQuery implements ColumnNames, SqlStatement
{
	private int segmentSequence;
	private String groupId;
	
	public SegmentSequenceQuery(String groupId, int segmentSequence)
	{
		this.groupId = groupId;
		this.segmentSequence = segmentSequence;
	}
	
	@Override
	public String toSql()
	{
		// The sequence number is written as a quoted literal, for example '3'. Only the group ID
		// goes through escapeQuotes, because an int cannot contain a quote.
		return StrUtils.getString("SELECT ", "_id", " FROM ", "Segment", " WHERE ", 
				"groupID", "='", escapeQuotes(this.groupId), "'", " AND ", 
				"segmentSequence", "='", this.segmentSequence, "'");
	}
	
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
