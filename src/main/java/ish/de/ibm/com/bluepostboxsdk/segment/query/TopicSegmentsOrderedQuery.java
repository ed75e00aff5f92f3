/*
 * Selects the summary columns of every segment with one topic, ordered by groupID ascending so
 * that segments of the same group come back together. Within a group, this query does not fix the
 * row order. The rows fit SegmentSummaryCursorMapper.
 */
package ish.de.ibm.com.bluepostboxsdk.segment.query;

import ish.de.ibm.com.bluepostboxsdk.database2.ColumnNames;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class TopicSegmentsOrderedQuery implements ColumnNames, SqlStatement
{
	private String topic;
	
	public TopicSegmentsOrderedQuery(String topic)
	{
		this.topic = topic;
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
				"topic", "='", escapeQuotes(this.topic), "'", " ORDER BY ", 
				"groupID", " ASC");
	}
	
	/**
	 * Quotes are doubled, so a topic such as news'x becomes news''x; null stays null.
	 */
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
