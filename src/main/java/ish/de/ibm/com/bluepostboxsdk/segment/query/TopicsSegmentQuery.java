/*
 * Selects the summary columns of segments whose topic is any value in the given list. There is no
 * ORDER BY, so the database decides the row order. StrUtils.getQuotedCSVFromValues joins the
 * topics into the quoted comma-separated list inside IN. The columns match what
 * SegmentSummaryCursorMapper reads.
 */
package ish.de.ibm.com.bluepostboxsdk.segment.query;

import ish.de.ibm.com.bluepostboxsdk.database2.ColumnNames;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

public final class TopicsSegmentQuery implements ColumnNames, SqlStatement
{
	private List<String> topics;
	
	public TopicsSegmentQuery(List<String> topics)
	{
		this.topics = topics;
	}
	
	@Override
	public String toSql()
	{
		return StrUtils.getString("SELECT ", 
				"_id", ",", 
				"segmentSequence", ",", 
				"lastSegment", ",", 
				"groupID", ",", 
				"topic", ",", 
				"receivedDate", ",", 
				"sendDate", ",", 
				"uploadStatus", " FROM ", 
				"Segment", " WHERE ", 
				"topic", " IN (", StrUtils.getQuotedCSVFromValues(this.topics), ")");
	}
}
