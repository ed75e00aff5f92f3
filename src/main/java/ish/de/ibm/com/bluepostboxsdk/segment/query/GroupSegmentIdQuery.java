/*
 * Yields a bare condition, groupID='...', with no WHERE keyword and no SELECT, so it is a
 * selection fragment rather than a full statement. Quotes in the group ID are doubled before
 * insertion.
 */
package ish.de.ibm.com.bluepostboxsdk.segment.query;

import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class GroupSegmentIdQuery implements SqlStatement
{
	private String groupId;
	
	public GroupSegmentIdQuery(String groupId)
	{
		this.groupId = groupId;
	}
	
	@Override
	public String toSql()
	{
		return StrUtils.getString("groupID", "='", escapeQuotes(groupId), "'");
	}
	
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
