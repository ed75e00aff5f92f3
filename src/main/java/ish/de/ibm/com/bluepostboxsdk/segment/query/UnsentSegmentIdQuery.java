/*
 * Selects the _id of a group's segments whose uploadStatus differs from the Sent constant name.
 * The single column suits SegmentIdCursorMapper.
 */
package ish.de.ibm.com.bluepostboxsdk.segment.query;

import ish.de.ibm.com.bluepostboxsdk.database2.ColumnNames;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class UnsentSegmentIdQuery implements ColumnNames, SqlStatement
{
	private String groupId;
	
	public UnsentSegmentIdQuery(String groupId)
	{
		this.groupId = groupId;
	}
	
	@Override
	public String toSql()
	{
		// In SQL, comparing NULL with != is unknown, so rows never given a status are not
		// returned. Only rows holding another status name count.
		return StrUtils.getString("SELECT ", "_id", " FROM ", "Segment", " WHERE ", 
				"groupID", "='", escapeQuotes(this.groupId), "'", " AND ", 
				"uploadStatus", " != '", SentStatus.Sent.toString(), "'");
	}
	
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
