/*
 * Maps Setting objects to and from the settingKey and settingValue columns. The Object overloads
 * called through EntityMapper cast their argument and delegate to the typed methods.
 */
package ish.de.ibm.com.bluepostboxsdk.settings;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.ConfigurationContract;
import ish.de.ibm.com.bluepostboxsdk.storage.contract.EntityMapper;
import ish.de.ibm.com.bluepostboxsdk.model.Setting;

public class SettingMapper extends EntityMapper implements ConfigurationContract {

    public ContentValues toContentValues(Setting setting) {
        ContentValues cv = new ContentValues();

        // No _id is written, and readSetting sets no id either, so the row id is never carried
        // through this mapper.
        cv.put("settingKey", setting.getSettingKey());
        cv.put("settingValue", setting.getSettingValue());

        return cv;
    }

    @Override
    public ContentValues toContentValues(Object entity) {
        // An argument that is not a Setting fails with ClassCastException.
        return toContentValues((Setting) entity);
    }

    public Setting readSetting(Cursor c) {

        Setting setting = new Setting();

        // A missing column throws IllegalArgumentException from getColumnIndexOrThrow.
        String key = c.getString(c.getColumnIndexOrThrow("settingKey"));
        String value = c.getString(c.getColumnIndexOrThrow("settingValue"));

        setting.setSettingKey(key);
        setting.setSettingValue(value);

        return setting;
    }

    @Override
    public Object read(Cursor c) {
        return readSetting(c);
    }
}
