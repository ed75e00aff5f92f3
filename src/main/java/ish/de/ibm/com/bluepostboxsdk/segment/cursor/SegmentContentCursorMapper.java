/*
 * Reads only the segment payload and topic from the current cursor row into a new Segment,
 * matching the two columns GroupContentQuery selects. read exposes the same result through
 * CursorReader so generic cursor-walking code can use it.
 */
package ish.de.ibm.com.bluepostboxsdk.segment.cursor;

import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.ColumnNames;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.CursorReader;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;

public final class SegmentContentCursorMapper implements ColumnNames, CursorReader
{
	public Segment toSegment(Cursor cursor)
	{
		Segment segment 	= new Segment();
		
		// getColumnIndexOrThrow throws if the cursor lacks either column; every other Segment
		// field keeps its default.
		String segmentData  = cursor.getString(cursor.getColumnIndexOrThrow("segmentData"));
		String topic 		= cursor.getString(cursor.getColumnIndexOrThrow("topic"));
		
		segment.setSegmentData(segmentData);
		segment.setTopic(topic);
		
		return segment;
	}
	
	@Override
	public Object read(Cursor cursor)
	{
		return toSegment(cursor);
	}
}
