/*
 * Maps RegistrationTemplate objects to and from rows with the columns _id, templateID,
 * templateType, step and registrationRowID. It extends the raw EntityMapper, so the Object
 * overloads of read and toContentValues are the ones GenericDao calls. They cast to or from
 * RegistrationTemplate, and any other entity type throws ClassCastException.
 */
package ish.de.ibm.com.bluepostboxsdk.storage.registrationtemplate;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.RegistrationTemplateContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationTemplate;

public class RegistrationTemplateMapper extends EntityMapper implements RegistrationTemplateContract {

    /**
     * Writes every column except _id. registrationRowID is left out when the registration ID is
     * zero or negative, so an insert does not set it and an update keeps the stored value.
     */
    public ContentValues toContentValues(RegistrationTemplate registrationTemplate) {

        ContentValues values = new ContentValues();
        values.put("templateID", registrationTemplate.getTemplateID());
        values.put("templateType", registrationTemplate.getTemplateType());
        values.put("step", registrationTemplate.getRegistrationTemplateStep());
        if(registrationTemplate.getRegistrationID() > 0){
            values.put("registrationRowID", registrationTemplate.getRegistrationID());
        }
        return values;
    }

    @Override
    public ContentValues toContentValues(Object entity){
        return toContentValues((RegistrationTemplate) entity);
    }

    /**
     * Reads only the row the cursor is positioned on. getColumnIndexOrThrow throws
     * IllegalArgumentException if the query did not select one of the five columns.
     */
    public RegistrationTemplate toRegistrationTemplate(Cursor cursor) {

        RegistrationTemplate registrationTemplate = new RegistrationTemplate();

        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        int templateID = cursor.getInt(cursor.getColumnIndexOrThrow("templateID"));
        int templateType = cursor.getInt(cursor.getColumnIndexOrThrow("templateType"));
        long registrationRowID = cursor.getLong(cursor.getColumnIndexOrThrow("registrationRowID"));
        String registrationTemplateStep = cursor.getString(cursor.getColumnIndexOrThrow("step"));

        registrationTemplate.setId(id);
        registrationTemplate.setTemplateID(templateID);
        registrationTemplate.setTemplateType(templateType);
        registrationTemplate.setRegistrationID(registrationRowID);
        registrationTemplate.setRegistrationTemplateStep(registrationTemplateStep);


        return registrationTemplate;
    }

    @Override
    public Object read(Cursor cursor) {
        return toRegistrationTemplate(cursor);
    }
}
