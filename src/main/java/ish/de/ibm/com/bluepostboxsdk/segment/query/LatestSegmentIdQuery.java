/*
 * Builds a condition, not a full statement, that matches the single row with the highest _id among
 * the given group's segments.
 */
package ish.de.ibm.com.bluepostboxsdk.segment.query;

import ish.de.ibm.com.bluepostboxsdk.database2.ColumnNames;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class LatestSegmentIdQuery implements ColumnNames, SqlStatement
{
	private String groupId;
	
	public LatestSegmentIdQuery(String groupId)
	{
		this.groupId = groupId;
	}
	
	@Override
	public String toSql()
	{
		// The subquery orders by _id descending with LIMIT 1. With ids 4, 9 and 7 in the group,
		// only 9 matches; an empty group matches nothing.
		return StrUtils.getString("_id", " IN (SELECT ", "_id", 
									" FROM ", "Segment", 
									" WHERE ", "groupID", " = '", escapeQuotes(groupId), "'", 
									" ORDER BY ", "_id", " DESC LIMIT 1)");
	}
	
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
