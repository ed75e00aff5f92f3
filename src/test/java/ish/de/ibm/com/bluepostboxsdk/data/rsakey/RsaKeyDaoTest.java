/*
 * Stores a generated RSA key pair for p1, c1 and correlation id corr and checks that it reads back
 * unchanged while the stored private key differs from its plain Base64 encoding. A lookup with a
 * null client id still finds the key by provider and correlation id. Moving the key to client c2
 * changes one row, after which the key is found under c2, and deleting it leaves nothing for p1.
 */
package ish.de.ibm.com.bluepostboxsdk.data.rsakey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import ish.de.ibm.com.bluepostboxsdk.BpbTestSdk;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.KeyIdentity;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.RsaKeyGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class RsaKeyDaoTest {

    @Test
    public void storesKeysWithThePrivateKeyEncrypted() throws Exception {
        BpbTestSdk.init();
        KeyPair pair = RsaKeyGenerator.generateRsaKeyPair();
        RsaKeyDao dao = RsaKeyDao.getInstance();
        dao.insertKey(new KeyIdentity("p1", "c1", "corr", (RSAPublicKey) pair.getPublic(), (RSAPrivateKey) pair.getPrivate()));

        KeyIdentity read = dao.find("p1", null, "corr");
        assertArrayEquals(pair.getPrivate().getEncoded(), read.getPrivateKey().getEncoded());
        assertEquals(pair.getPublic(), read.getPublicKey());
        String stored = BpbTestSdk.text("SELECT privateKey FROM AppRSAKeys");
        assertNotEquals(Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()), stored);

        assertEquals(1, dao.updateClientIdByProviderId("p1", "c2"));
        assertEquals("c2", dao.find("p1", "c2", null).getDisplayName());
        dao.deleteKey("p1", "c2", null);
        assertNull(dao.find("p1", null, null));
    }
}
