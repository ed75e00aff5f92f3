package ish.de.ibm.com.bluepostboxsdk;

import android.database.sqlite.SQLiteDatabase;

import ish.de.ibm.com.bluepostboxsdk.database2.BluePostBoxDatabase;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Test helper: starts the SDK the way the app does and gives each test an empty database file. */
public final class BpbTestSdk {

    private BpbTestSdk() {
    }

    /** Returns the path of the database file, which is deleted so that the next open creates it anew. */
    public static File init() {
        BluePostBoxSDK.getInstance().init(RuntimeEnvironment.getApplication(), new BluePostBoxParameters()
                .setApiKey("test-key").setAppVersion("1.0").setAppLanguage("de").setMqttTopicTimeout(30));
        File file = new File(db().getPath());
        BluePostBoxDatabase.getInstance().close();
        SQLiteDatabase.deleteDatabase(file);
        return file;
    }

    public static SQLiteDatabase db() {
        return BluePostBoxDatabase.getInstance().getWritableDatabase();
    }

    public static String text(String sql, String... args) {
        try (android.database.Cursor c = db().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
