/*
 * Converts Segment objects to and from rows of the Segment table. toValues builds ContentValues
 * for writing, and toSegment rebuilds a full Segment from a cursor row that carries every column.
 * The EntityMapper entry points toContentValues and read only cast or delegate, so callers that
 * hold plain Objects reach the typed methods. Upload status is stored as the SentStatus constant's
 * text, written with toString and read back with valueOf.
 */
package ish.de.ibm.com.bluepostboxsdk.segment.cursor;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.ColumnNames;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.photo.SentStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public final class SegmentCursorMapper extends EntityMapper implements ColumnNames
{
	public ContentValues toValues(Segment segment)
	{
		ContentValues values = new ContentValues();

		values.put("groupID", 			segment.getGroupID());
		values.put("segmentSequence", 	segment.getSegmentSequence());
		values.put("lastSegment", 		segment.isLastSegment());
		values.put("segmentData", 		segment.getSegmentData());
		values.put("topic", 			segment.getTopic());
		values.put("receivedDate", 		segment.getReceivedDate());
		values.put("sendDate", 			segment.getSendDate());
		
		// A null status leaves uploadStatus out of the values instead of writing null, so on an
		// update the row keeps its current status.
		if(segment.getSentStatus() != null)
		{
			values.put("uploadStatus", 	segment.getSentStatus().toString());
		}
		
		values.put("providerID", 		segment.getProviderID());
		values.put("clientID", 			segment.getClientID());
		
		return values;
	}
	
	@Override
	public ContentValues toContentValues(Object photoDocumentObject)
	{
		return toValues((Segment) photoDocumentObject);
	}
	
	public Segment toSegment(Cursor cursor)
	{
		Segment segment 	= new Segment();

		// Each getColumnIndexOrThrow throws if the query behind the cursor did not select that
		// column, so this mapper needs all ten columns.
		int segmentId 		= cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		String groupId 		= cursor.getString(cursor.getColumnIndexOrThrow("groupID"));
		int segmentSequence = cursor.getInt(cursor.getColumnIndexOrThrow("segmentSequence"));
		// lastSegment is stored as an integer: any non-zero value, for example 1, reads as true,
		// and 0 reads as false.
		boolean isLastSegment 	= Boolean.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("lastSegment")) != 0);
		
		String segmentData  = cursor.getString(cursor.getColumnIndexOrThrow("segmentData"));
		String topic 		= cursor.getString(cursor.getColumnIndexOrThrow("topic"));
		
		// Both dates are fetched as strings and turned into longs by NumberUtils.getLongFromString
		// rather than read with getLong.
		long receivedDate 	= NumberUtils.getLongFromString(cursor.getString(cursor.getColumnIndexOrThrow("receivedDate")));
		long sendDate 		= NumberUtils.getLongFromString(cursor.getString(cursor.getColumnIndexOrThrow("sendDate")));
		
		String sentStatus  	= cursor.getString(cursor.getColumnIndexOrThrow("uploadStatus"));
		
		// A null or empty status leaves the Segment's status unset. Any other text must exactly
		// match a SentStatus constant name, or valueOf throws IllegalArgumentException.
		if(!StrUtils.isNullOrEmpty(sentStatus))
		{
			segment.setSentStatus(SentStatus.valueOf(sentStatus));
		}
		
		String providerID  = cursor.getString(cursor.getColumnIndexOrThrow("providerID"));
		String clientID    = cursor.getString(cursor.getColumnIndexOrThrow("clientID"));
		
		segment.setId(segmentId);
		segment.setGroupID(groupId);
		segment.setSegmentSequence(segmentSequence);
		segment.setIsLastSegment(isLastSegment);
		segment.setSegmentData(segmentData);
		segment.setTopic(topic);
		segment.setReceivedDate(receivedDate);
		segment.setSendDate(sendDate);
		segment.setProviderID(providerID);
		segment.setClientID(clientID);
		
		return segment;
	}
	
	@Override
	public Object read(Cursor cursor)
	{
		return toSegment(cursor);
	}
}
