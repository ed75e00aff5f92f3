/*
 * Wraps javax.crypto.Cipher for two schemes: RSA with PKCS#1 v1.5 padding, and AES in CBC mode
 * keyed from password bytes with an IV supplied by the caller. One shared instance is handed out
 * by getInstance and dropped by clearInstance. Each method builds a fresh Cipher per call, so no
 * cipher state survives between calls. The RSA methods and encryptAes report failure by logging
 * and returning null, while decryptAes turns any failure into a password-mismatch error.
 */
package ish.de.ibm.com.bluepostboxsdk.security.crypto;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherHelper
{
    private static final String logTag = CipherHelper.class.getSimpleName();

    private final String aesTransformation = "AES/CBC/PKCS7Padding";
    private final String aesAlgorithm = "AES";

    private final String rsaTransformation = "RSA/ECB/PKCS1Padding";

    /**
     * Length passed to CryptoUtil.padOrTruncate when shaping the password bytes into the AES key;
     * 32 bytes is the AES-256 key size.
     */
    private final int aesKeyLength = 32;

    private static CipherHelper instance = null;

    private CipherHelper()
    {
    }

    public static CipherHelper getInstance()
    {
        if (instance == null)
        {
            instance = new CipherHelper();
        }

        return instance;
    }

    /**
     * Returns null rather than throwing when the key or ciphertext is rejected, so callers must
     * null-check the result.
     */
    public byte[] decryptRsa(PrivateKey privateKey, byte[] cipherText)
    {
        byte[] decryptedBytes = null;
        try
        {
            Cipher cipher = Cipher.getInstance(rsaTransformation);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            decryptedBytes = cipher.doFinal(cipherText);
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException e)
        {
            LoggingUtil.error(logTag, ".decryptRSA() Exception: " + e.getMessage());
        }

        return decryptedBytes;
    }

    /**
     * PKCS#1 v1.5 caps the input at the modulus size minus 11 bytes. A 2048-bit key allows 256 -
     * 11 = 245 bytes; longer data makes doFinal throw IllegalBlockSizeException, which is logged
     * and returned as null.
     */
    public byte[] encryptRsa(PublicKey publicKey, byte[] data)
    {
        byte[] encryptedBytes = null;

        try
        {
            Cipher cipher = Cipher.getInstance(rsaTransformation);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            encryptedBytes = cipher.doFinal(data);
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException e)
        {
            LoggingUtil.error(logTag, ".encryptRSA() Exception: " + e.getMessage());
        }

        return encryptedBytes;
    }

    public byte[] encryptAes(byte[] passwordBytes, byte[] data, byte[] salt)
    {
        try
        {
            // salt is used as the CBC IV, so it must be 16 bytes (the AES block size) or init
            // throws and null is returned; decryptAes needs the same bytes as its iv.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(salt);
            SecretKeySpec secretKeySpec =
                    new SecretKeySpec(CryptoUtil.padOrTruncate(passwordBytes, aesKeyLength), aesAlgorithm);

            Cipher cipher = Cipher.getInstance(aesTransformation);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);

            return cipher.doFinal(data);
        }
        catch (Exception e)
        {
            LoggingUtil.error(logTag, ".encrypt() Exception: " + e.getMessage());
            return null;
        }
    }

    public void clearInstance()
    {
        instance = null;
    }

    /**
     * Needs the same password bytes and IV that encryptAes used. Every failure, including bad
     * padding caused by a wrong key, is thrown as securityPasswordMismatchError.
     */
    public byte[] decryptAes(byte[] passwordBytes, byte[] cipherdata, byte[] iv) throws BluePostBoxError
    {
        try
        {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            SecretKeySpec secretKeySpec  =
                    new SecretKeySpec(CryptoUtil.padOrTruncate(passwordBytes, aesKeyLength), aesAlgorithm);

            Cipher cipher = Cipher.getInstance(aesTransformation);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

            return cipher.doFinal(cipherdata);
        }
        catch (Exception e)
        {
            LoggingUtil.error(logTag, ".decrypt() Exception: " + e.getMessage());
            throw BluePostBoxError.securityPasswordMismatchError();
        }
    }
}
