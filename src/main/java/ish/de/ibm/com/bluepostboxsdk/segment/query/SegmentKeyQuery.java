/*
 * Selects the _id of segments whose topic, segmentData, providerID and clientID all equal the
 * given values. A non-empty result means a row with that exact content and identity exists, and
 * SegmentIdCursorMapper can read it.
 */
package ish.de.ibm.com.bluepostboxsdk.segment.query;

import ish.de.ibm.com.bluepostboxsdk.database2.ColumnNames;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.SqlStatement;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class SegmentKeyQuery implements ColumnNames, SqlStatement
{
	private String topic;
	private String segmentData;
	private String clientId;
	private String providerId;
	
	/**
	 * The parameter order is topic, segmentData, providerId, clientId. Both IDs are Strings, so
	 * swapping the last two compiles but queries the wrong columns.
	 */
	public SegmentKeyQuery(String topic, String segmentData, String providerId, String clientId)
	{
		this.topic = topic;
		this.segmentData = segmentData;
		this.providerId = providerId;
		this.clientId = clientId;
	}
	
	@Override
	public String toSql()
	{
		return StrUtils.getString("SELECT ", "_id", " FROM ", "Segment", " WHERE ", 
				"topic", "='", escapeQuotes(this.topic), "'", " AND ", 
				"segmentData", " = '", escapeQuotes(this.segmentData), "'", " AND ", 
				"providerID", " = '", escapeQuotes(this.providerId), "'", " AND ", 
				"clientID", " = '", escapeQuotes(this.clientId), "'");
	}
	
	/**
	 * Each of the four values has its quotes doubled, for example x'y becomes x''y, so it stays
	 * inside its literal.
	 */
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}
