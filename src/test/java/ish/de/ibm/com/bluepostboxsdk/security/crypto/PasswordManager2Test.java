package ish.de.ibm.com.bluepostboxsdk.security.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ish.de.ibm.com.bluepostboxsdk.BpbTestSdk;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordManager2Test {
    private static void assertRefused(BluePostBoxError expected, Runnable action) {
        try {
            action.run();
            fail("not refused");
        } catch (BluePostBoxError e) {
            assertEquals(expected.getErrorCode(), e.getErrorCode());
        }
    }

    @Test
    public void aUserPasswordWrapsTheAppKeyUntilUnlockedWithIt() {
        BpbTestSdk.init();
        CryptoManager.getInstance().destroy();
        String sealed = CryptoManager.getInstance().encryptStringWithSigningKey("Versichertennummer A123456789");
        byte[] appKey = PasswordManager2.getOrCreateInstance().getAppKeyBytes().clone();

        PasswordManager2.getOrCreateInstance().setUserPassword("Geheim-17");
        assertTrue(CryptoManager.getInstance().isInitialized());
        // as after a restart: the keys in memory are gone, the stored app key needs the password
        CryptoManager.getInstance().destroy();
        PasswordManager2 restarted = PasswordManager2.getOrCreateInstance();
        assertRefused(BluePostBoxError.securityPasswordRequiredError(), restarted::getAppKeyBytes);
        assertRefused(BluePostBoxError.securityPasswordMismatchError(), () -> restarted.unlockKeys("Geheim-18"));
        assertRefused(BluePostBoxError.securityPasswordMismatchError(), () -> restarted.unlock("Geheim-18"));

        restarted.unlockKeys("Geheim-17");
        assertArrayEquals(appKey, restarted.getAppKeyBytes());
        assertEquals("Versichertennummer A123456789", CryptoManager.getInstance().decryptPayload(sealed));

        // unlocking drops the user password for the generated one; the app key stays the same
        restarted.unlock("Geheim-17");
        assertFalse(CryptoManager.getInstance().isInitialized());
        CryptoManager.getInstance().destroy();
        assertArrayEquals(appKey, PasswordManager2.getOrCreateInstance().getAppKeyBytes());
    }
}
