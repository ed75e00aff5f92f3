/*
 * Fills a Segment from a cursor row that holds every Segment column except segmentData, providerID
 * and clientID. That is the column list selected by GroupSegmentsOrderedQuery,
 * TopicSegmentsOrderedQuery and TopicsSegmentQuery. The shared columns are decoded the same way
 * SegmentCursorMapper decodes them, so a change to how any of them is stored must be made in both
 * mappers.
 */
package ish.de.ibm.com.bluepostboxsdk.segment.cursor;

import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.ColumnNames;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.CursorReader;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class SegmentSummaryCursorMapper implements ColumnNames, CursorReader
{
	public Segment toSegment(Cursor cursor)
	{
		Segment segment 	= new Segment();

		int segmentId 		= cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		String groupId 		= cursor.getString(cursor.getColumnIndexOrThrow("groupID"));
		int segmentSequence = cursor.getInt(cursor.getColumnIndexOrThrow("segmentSequence"));
		// Non-zero means true, so 1 gives true and 0 gives false.
		boolean isLastSegment 	= cursor.getInt(cursor.getColumnIndexOrThrow("lastSegment")) != 0;
		
		// Dates arrive as strings and are parsed by NumberUtils.getLongFromString.
		long receivedDate 	= NumberUtils.getLongFromString(cursor.getString(cursor.getColumnIndexOrThrow("receivedDate")));
		long sendDate 		= NumberUtils.getLongFromString(cursor.getString(cursor.getColumnIndexOrThrow("sendDate")));
		
		String sentStatus  	= cursor.getString(cursor.getColumnIndexOrThrow("uploadStatus"));
		
		// A null or empty status stays unset. Otherwise the text must name a SentStatus constant
		// exactly, or valueOf throws IllegalArgumentException.
		if(!StrUtils.isNullOrEmpty(sentStatus))
		{
			segment.setSentStatus(SentStatus.valueOf(sentStatus));
		}
		
		String topic  		= cursor.getString(cursor.getColumnIndexOrThrow("topic"));
		
		segment.setId(segmentId);
		segment.setGroupID(groupId);
		segment.setSegmentSequence(segmentSequence);
		segment.setIsLastSegment(isLastSegment);
		segment.setReceivedDate(receivedDate);
		segment.setSendDate(sendDate);
		segment.setTopic(topic);
		
		
		return segment;
	}
	
	@Override
	public Object read(Cursor cursor)
	{
		return toSegment(cursor);
	}
}
