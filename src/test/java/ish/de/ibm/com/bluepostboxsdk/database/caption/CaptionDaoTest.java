/*
 * Checks the encrypted storage of captions, languages and additional info values in a fresh test
 * database. setUp inserts one encrypted AdditionalInfo row, and its id serves as the parent of the
 * caption and value rows. Each test writes through a DAO and reads the raw column with
 * BpbTestSdk.text to see that it differs from the plaintext. It then reads back through the DAO to
 * get the decrypted text.
 */
package ish.de.ibm.com.bluepostboxsdk.database.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.BpbTestSdk;
import ish.de.ibm.com.bluepostboxsdk.additionalinfo.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.d.language.LanguageDao;
import ish.de.ibm.com.bluepostboxsdk.database.additionalinfovalue.AdditionalInfoValueDao;
import ish.de.ibm.com.bluepostboxsdk.model.Language;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfoValue;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/** Captions, languages and additional info values. */
@RunWith(RobolectricTestRunner.class)
public class CaptionDaoTest {

    /**
     * Row id of the parent AdditionalInfo, set anew by setUp before each test.
     */
    private int infoId;

    @Before
    public void setUp() {
        BpbTestSdk.init();
        AdditionalInfo info = new AdditionalInfo();
        info.setKey("diagnosis");
        info.setContextID("m1");
        info.setEncrypted(true);
        info.setValues(new ArrayList<>());
        // insert returns a long row id, which is narrowed to int here; a fresh test database holds
        // few rows, so the value fits.
        infoId = (int) AdditionalInfoDao.getInstance().insert(info);
    }

    @Test
    public void storesCaptionsEncrypted() {
        Caption caption = new Caption();
        caption.setAdditionalInfoID(infoId);
        caption.setLanguage("de");
        caption.setType("label");
        caption.setCaption("Befund");
        int id = (int) CaptionDao.getInstance().insert(caption);

        // The raw column differs from the plaintext, which shows insert encrypts it. findCaption
        // matches on parent id, language and type, and returns the decrypted text.
        assertFalse("Befund".equals(BpbTestSdk.text("SELECT caption FROM Caption")));
        assertEquals("Befund", CaptionDao.getInstance().findCaption(infoId, "de", "label").getCaption());
        // The update writes the text as given, as it comes encrypted from the legacy database.
        assertTrue(CaptionDao.getInstance().updateCaption(id, CryptoManager.getInstance().encryptUtf8("Diagnose")));
        assertEquals("Diagnose", CaptionDao.getInstance().findCaption(infoId, "de", "label").getCaption());
        // Same parent and type but another language gives null rather than the German caption.
        assertNull(CaptionDao.getInstance().findCaption(infoId, "en", "label"));
    }

    @Test
    public void storesLanguagesAndEncryptedValues() {
        Language language = new Language();
        language.setLanguageISO("deu");
        language.setLocalizationFileVersion("3");
        LanguageDao.getInstance().insert(language);
        // Languages are looked up by their ISO code; a code that was never stored gives null.
        assertEquals("3", LanguageDao.getInstance().findByIso("deu").getLocalizationFileVersion());
        assertNull(LanguageDao.getInstance().findByIso("eng"));

        // This instance is obtained with the flags true and false; the raw check below shows that
        // it stores values encrypted.
        AdditionalInfoValueDao values = AdditionalInfoValueDao.getInstance(true, false);
        AdditionalInfoValue value = new AdditionalInfoValue();
        value.setAdditionalInfoID(infoId);
        value.setValue("J45.0");
        values.insertAll(Collections.singletonList(value));
        assertFalse("J45.0".equals(BpbTestSdk.text("SELECT value FROM AdditionalInfoValue")));
        AdditionalInfoValue stored = values.findByParentId(infoId).get(0);
        assertEquals("J45.0", stored.getValue());
        // Unlike updateCaption, updateEncryptedValue is handed plaintext here, and the read
        // returns it unchanged.
        assertTrue(values.updateEncryptedValue(stored.getId(), "J45.1"));
        assertEquals("J45.1", values.findByParentId(infoId).get(0).getValue());
        // deleteByParentId returns the number of rows removed: one value under infoId.
        assertEquals(1, values.deleteByParentId(infoId));
    }
}
