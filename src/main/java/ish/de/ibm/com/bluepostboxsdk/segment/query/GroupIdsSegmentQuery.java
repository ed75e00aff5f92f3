/*
 * Hands CountSelection the Segment table and a WHERE clause that matches any group ID in the list.
 * StrUtils.getQuotedCSVFromValues turns the list into a quoted comma-separated value list.
 */
package ish.de.ibm.com.bluepostboxsdk.segment.query;

import ish.de.ibm.com.bluepostboxsdk.database2.ColumnNames;
import ish.de.ibm.com.bluepostboxsdk.db.selection.CountSelection;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

public class GroupIdsSegmentQuery extends CountSelection implements ColumnNames
{
	public GroupIdsSegmentQuery(List<String> targetGroupIDs)
	{
		super("Segment", StrUtils.getString(" WHERE ", "groupID", " IN (", StrUtils.getQuotedCSVFromValues(targetGroupIDs), ")"));
	}
}
