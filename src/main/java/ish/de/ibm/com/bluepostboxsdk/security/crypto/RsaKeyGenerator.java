/*
 * Generates a fresh RSA key pair with public exponent 65537 (F4): 2048 bits by default, or 4096
 * bits when BpbConfig.isBigEncryptionLenght() is true. On failure it logs the exception and
 * returns null, so callers must check the result.
 */
package ish.de.ibm.com.bluepostboxsdk.security.crypto;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.RSAKeyGenParameterSpec;

public class RsaKeyGenerator
{
    private static final BigInteger publicExponent = RSAKeyGenParameterSpec.F4;
    private static int keySize = 2048;

    public static KeyPair generateRsaKeyPair() {
        String exceptionMessage;

        int size = keySize;
        if (BpbConfig.isBigEncryptionLenght()) {
            size = 4096;
        }
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(new RSAKeyGenParameterSpec(size, publicExponent));
            return kpg.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            exceptionMessage = "Exception: " + e.getMessage();
        } catch (InvalidAlgorithmParameterException e) {
            exceptionMessage = "Exception:" + e.getMessage();
        }
        // This line is reached only after one of the catch blocks ran, so exceptionMessage is
        // always assigned here.
        LoggingUtil.error("GENERATE_APP_RSA_KEYS", exceptionMessage);
        return null;
    }
}
