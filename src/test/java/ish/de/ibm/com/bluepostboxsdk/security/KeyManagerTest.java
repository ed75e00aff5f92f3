/*
 * Tests the key store and the crypto helpers against standard JCA ciphers. A key pair generated
 * for a provider, client and correlation id can be read back and is gone after its entry is
 * removed. AES output from CryptoManager and SecurityAPI is decrypted with a plain
 * AES/CBC/PKCS5Padding cipher, and SecurityAPI must also decrypt its own output. CryptoManager
 * must recover a session key sealed with RSA/ECB/PKCS1Padding under a freshly generated 2048-bit
 * pair.
 */
package ish.de.ibm.com.bluepostboxsdk.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import ish.de.ibm.com.bluepostboxsdk.BpbRig;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.KeyIdentity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class KeyManagerTest extends BpbRig {
    @Test
    public void removesAStoredKeyPair() throws Exception {
        connect();
        KeyManager keys = KeyManager.getInstance();
        keys.generateKeyPair("insurer9", "client9", "correlation9");
        RSAPublicKey publicKey = keys.getPublicKey("insurer9", "client9", "correlation9");
        assertNotNull(publicKey);
        // The entry is named by the three ids and the public key; no private key is passed.
        keys.removeKeyEntry(new KeyIdentity("insurer9", "client9", "correlation9", publicKey, null));
        assertNull(keys.getPublicKey("insurer9", "client9", "correlation9"));
    }

    @Test
    public void encryptsAsTheServerDecryptsAndDecryptsWhatItEncrypts() throws Exception {
        connect();
        byte[] data = "Versichertennummer A123456789".getBytes(StandardCharsets.UTF_8);
        // A 32-byte key selects AES-256 for every cipher below.
        byte[] sessionKey = new byte[32];
        sessionKey[7] = 42;
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // encryptBytesWithKey takes no IV, so its Base64 output must decrypt under this 16-byte IV
        // of zeros.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(new byte[16]));
        assertArrayEquals(data, aes.doFinal(Base64.getDecoder().decode(CryptoManager.getInstance().encryptBytesWithKey(sessionKey, data))));
        byte[] iv = new byte[16];
        iv[3] = 9;
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(iv));
        // SecurityAPI.encrypt returns raw ciphertext for the given IV, unlike the Base64 string of
        // encryptBytesWithKey.
        assertArrayEquals(data, aes.doFinal(SecurityAPI.encrypt(data, iv, sessionKey)));
        assertArrayEquals(data, SecurityAPI.decrypt(SecurityAPI.encrypt(data, iv, sessionKey), iv, sessionKey));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        // The sealed key is Base64 text, the form that decryptBytesWithPrivateKey takes.
        String sealed = Base64.getEncoder().encodeToString(rsa.doFinal(sessionKey));
        assertArrayEquals(sessionKey, CryptoManager.getInstance().decryptBytesWithPrivateKey(sealed, (RSAPrivateKey) pair.getPrivate()));
    }
}
