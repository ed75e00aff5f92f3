/*
 * Converts RegistrationField objects to and from rows of the field table. toContentValues builds
 * the column map for writes. fromCursor reads the current cursor row back into a new object. The
 * Object-typed overrides let the generic DAO call both without knowing the type.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.field;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.model.RegistrationField;
import ish.de.ibm.com.bluepostboxsdk.database2.RegistrationFieldContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;

public class RegistrationFieldMapper extends EntityMapper implements RegistrationFieldContract {

  /**
   * Column names here must match those read in fromCursor. The object's index goes to
   * registrationFieldIndex, the column the field queries sort by.
   */
  public ContentValues toContentValues (RegistrationField v) {

    ContentValues mValues = new ContentValues();

    mValues.put("registrationFieldIndex", v.getIndex());
    mValues.put("format", v.getFormat());
    mValues.put("mandatory", v.getMandatory());
    mValues.put("type", v.getType());
    mValues.put("displayName", v.getDisplayName());
    mValues.put("key", v.getKey());
    mValues.put("validation", v.getValidation());
    mValues.put("validationError", v.getValidationError());

    //avoid adding empty value for column that has a link to the template table
    if (v.getRegistrationTemplateID() > 0) {

      // A template id of 0 or less leaves the column out of the map, so an insert takes the
      // column's default and an update keeps the stored link.
      mValues.put("registrationTemplateRowID", v.getRegistrationTemplateID());
    }

    return mValues;
  }

  /**
   * Passing any object other than a RegistrationField throws ClassCastException.
   */
  @Override
  public ContentValues toContentValues (Object o) {

    return toContentValues((RegistrationField) o);
  }

  /**
   * The cursor must already sit on a row. Each getColumnIndexOrThrow throws
   * IllegalArgumentException if the query did not return that column.
   */
  public RegistrationField fromCursor (Cursor cursor) {

    RegistrationField data = new RegistrationField();

    int rowID = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
    int index = cursor.getInt(cursor.getColumnIndexOrThrow("registrationFieldIndex"));
    String format = cursor.getString(cursor.getColumnIndexOrThrow("format"));
    // Mandatory is stored as an integer and any non-zero value counts as true: 1 or 2 give true, 0
    // gives false.
    boolean mandatory = cursor.getInt(cursor.getColumnIndexOrThrow("mandatory")) != 0;
    int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
    String displayName = cursor.getString(cursor.getColumnIndexOrThrow("displayName"));
    String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
    int templateRowId = cursor.getInt(cursor.getColumnIndexOrThrow("registrationTemplateRowID"));
    String validation = cursor.getString(cursor.getColumnIndexOrThrow("validation"));
    String validationErrorMessage = cursor.getString(cursor.getColumnIndexOrThrow("validationError"));

    data.setId(rowID);
    data.setIndex(index);
    data.setFormat(format);
    data.setMandatory(mandatory);
    data.setType(type);
    data.setDisplayName(displayName);
    data.setKey(key);
    data.setRegistrationTemplateID(templateRowId);
    data.setValidation(validation);
    data.setValidationError(validationErrorMessage);
    return data;
  }

  @Override
  public Object read (Cursor cursor) {

    return this.fromCursor(cursor);
  }


}
