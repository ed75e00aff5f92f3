/*
 * Converts between DataToSync objects and DataToSync table rows. The three Boolean flags are
 * tri-state: a null flag is left out of the values written, and on reading, stored values of 0 and
 * 1 become false and true while larger ones come back as null. Dates are read as strings and
 * parsed to long. The Object overloads cast and delegate for the EntityMapper contract.
 */
package ish.de.ibm.com.bluepostboxsdk.database.sync;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.DataToSyncContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.model.DataToSync;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;

public class DataToSyncMapper extends EntityMapper implements DataToSyncContract {
    public ContentValues toContentValues(DataToSync dataToSync) {
        ContentValues values = new ContentValues();
        values.put("messageID", dataToSync.getMessageID());
        values.put("clientID", dataToSync.getClientID());
        values.put("providerID", dataToSync.getProviderID());
    	values.put("nodeID", dataToSync.getNodeID());
        values.put("nodeType", dataToSync.getNodeType());
    	values.put("attachmentID", dataToSync.getAttachmentID());
    	// Both dates are always put, unlike the three flags below.
    	values.put("readDate", dataToSync.getReadDate());
    	values.put("archivedDate", dataToSync.getArchivedDate());
    	
    	// A null flag is simply absent from the values, so that column is not part of the write.
    	if (dataToSync.getIsRead() != null) {
            values.put("isRead", dataToSync.getIsRead());
        }
    	if(dataToSync.getIsArchived() != null) {
    		values.put("isArchived", dataToSync.getIsArchived());
    	}
    	if(dataToSync.getIsDeleted() != null) {
    		values.put("isDeleted", dataToSync.getIsDeleted());
    	}
        return values;
    }

    @Override
    public ContentValues toContentValues(Object value) {
        // Fails with ClassCastException for anything that is not a DataToSync.
        return toContentValues((DataToSync) value);
    }

    public DataToSync toDataToSync(Cursor cursor) {
    	DataToSync dataToSync = new DataToSync();

        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        String messageID = cursor.getString(cursor.getColumnIndexOrThrow("messageID"));
        String clientID = cursor.getString(cursor.getColumnIndexOrThrow("clientID"));
        String providerID = cursor.getString(cursor.getColumnIndexOrThrow("providerID"));
        int nodeType = cursor.getInt(cursor.getColumnIndexOrThrow("nodeType"));
        String nodeID = cursor.getString(cursor.getColumnIndexOrThrow("nodeID"));
        String attachmentID = cursor.getString(cursor.getColumnIndexOrThrow("attachmentID"));
        int isRead = cursor.getInt(cursor.getColumnIndexOrThrow("isRead"));
        int isArchived = cursor.getInt(cursor.getColumnIndexOrThrow("isArchived"));
        int isDeleted = cursor.getInt(cursor.getColumnIndexOrThrow("isDeleted"));
        // Both dates are fetched as text and turned into long by NumberUtils.getLongFromString.
        long readDate = NumberUtils.getLongFromString(cursor.getString(cursor.getColumnIndexOrThrow("readDate")));
        long archivedDate = NumberUtils.getLongFromString(cursor.getString(cursor.getColumnIndexOrThrow("archivedDate")));

        // a stored flag of 2 or more is read back as null
        int value = isRead;
        Boolean readBoolean;
        // Any value below 2 maps by a non-zero test: 0 gives false, 1 gives true, and a negative
        // such as -1 also gives true.
        if (value < 2) {
            readBoolean = value != 0;
        }
        else {
            readBoolean = null;
        }
        
        value = isArchived;
        Boolean archivedBoolean;
        // Same three-way mapping as for isRead: 0 false, 1 true, 2 or more null.
        if (value < 2) {
        	archivedBoolean = value != 0;
        }
        else {
        	archivedBoolean = null;
        }
        
        value = isDeleted;
        Boolean deletedBoolean;
        // Same mapping again for the deleted flag.
        if (value < 2) {
        	deletedBoolean = value != 0;
        }
        else {
        	deletedBoolean = null;
        }
        
        // Every read column, including _id, is copied onto the new object; nodeType stays a plain
        // int.
        dataToSync.setId(id);
        dataToSync.setMessageID(messageID);
        dataToSync.setClientID(clientID);
        dataToSync.setProviderID(providerID);
        dataToSync.setAttachmentID(attachmentID);
        dataToSync.setIsRead(readBoolean);
        dataToSync.setReadDate(readDate);
        dataToSync.setNodeType(nodeType);
        dataToSync.setNodeID(nodeID);
        dataToSync.setIsArchived(archivedBoolean);
        dataToSync.setArchivedDate(archivedDate);
        dataToSync.setIsDeleted(deletedBoolean);

        return dataToSync;
    }

    @Override
    public Object read(Cursor cursor) {
        return toDataToSync(cursor);
    }
}
