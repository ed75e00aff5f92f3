package ish.de.ibm.com.bluepostboxsdk;

import android.database.sqlite.SQLiteDatabase;

import ish.de.ibm.com.bluepostboxsdk.database2.BluePostBoxDatabase;
import ish.de.ibm.com.bluepostboxsdk.db.provider.ProviderRepository;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.storage.status.RegistrationStatusDao;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** Test helper: starts the SDK the way the app does and gives each test an empty database file. */
public final class BpbTestSdk {

    private BpbTestSdk() {
    }

    /** Returns the path of the database file, which is deleted so that the next open creates it anew. */
    public static File init() {
        BluePostBoxSDK.getInstance().init(RuntimeEnvironment.getApplication(), new BluePostBoxParameters()
                .setApiKey("test-key").setAppVersion("1.0").setAppLanguage("de").setMqttTopicTimeout(30)
                .setEndpointURLs(new String[]{"tcp://127.0.0.1:1883"}).setOauthEndpointURLs(new String[]{"tcp://127.0.0.1:1883"})
                .setBaseRequestUrl("http://127.0.0.1:8080/"));
        SQLiteDatabase db = db();
        File file = new File(db.getPath());
        BluePostBoxDatabase.getInstance().close();
        // A task that init started may still be using the database, which then closes only when that task is done;
        // its file is deleted once it is closed, not under its open connections.
        try {
            BpbRig.await("the database closed", () -> !db.isOpen());
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        SQLiteDatabase.deleteDatabase(file);
        return file;
    }

    /** A default provider with a completed registration, which the photo workflows need. */
    public static void register() {
        Provider provider = new Provider();
        provider.setProviderID("p1");
        provider.setIsDefault(true);
        provider.setSupportedLanguages(new ArrayList<>());
        provider.setSupportedCountries(new ArrayList<>());
        ProviderRepository.getRepository().saveProvider(provider, true);
        RegistrationStatus status = new RegistrationStatus();
        status.setProviderId("p1");
        status.setClientId("c1");
        status.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.Completed);
        RegistrationStatusDao.getInstance().save(status);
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
