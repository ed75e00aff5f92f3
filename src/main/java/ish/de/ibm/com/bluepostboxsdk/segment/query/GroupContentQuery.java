/*
 * Builds a SELECT of segmentData and topic for one group's segments, ordered by segmentSequence
 * ascending so the payloads come back in sequence order.
 */
package ish.de.ibm.com.bluepostboxsdk.segment.query;

import ish.de.ibm.com.bluepostboxsdk.database2.ColumnNames;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class GroupContentQuery implements ColumnNames, SqlStatement
{
	private String groupId;
	
	public GroupContentQuery(String groupId)
	{
		this.groupId = groupId;
	}
	
	@Override
	public String toSql()
	{
		return StrUtils.getString("SELECT ", 
				"segmentData", ",", 
				"topic", " FROM ", 
				"Segment", " WHERE ", 
				"groupID", "='", escapeQuotes(this.groupId), "'", " ORDER BY ", 
				"segmentSequence", " ASC");
	}
	
	/**
	 * Doubles each single quote so the value stays inside its quoted SQL literal, for example ab'c
	 * becomes ab''c; null passes through as null.
	 */
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
