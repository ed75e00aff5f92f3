/*
 * Builds a Segment that carries only its _id from the current cursor row. It fits queries that
 * select just _id, such as SegmentKeyQuery, SegmentSequenceQuery and UnsentSegmentIdQuery; every
 * other field stays at its default.
 */
package ish.de.ibm.com.bluepostboxsdk.segment.cursor;

import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.ColumnNames;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.CursorReader;
import ish.de.ibm.com.bluepostboxsdk.model.document.Segment;

public final class SegmentIdCursorMapper implements ColumnNames, CursorReader
{
	public Segment toSegment(Cursor cursor)
	{
		Segment segment 	= new Segment();
		int segmentId 		= cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		segment.setId(segmentId);
		return segment;
	}
	
	@Override
	public Object read(Cursor cursor)
	{
		return toSegment(cursor);
	}
}
