/*
 * Stands in for the insurer backend's crypto (outside server code): the RSA, AES and SHA-512 work
 * the app's SDK expects of the server, and the PKCS#1 encoding of RSA keys on the wire.
 */
package insurerbackend;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** RSA/ECB/PKCS1Padding, AES/CBC/PKCS5Padding with a zero IV and 32-byte keys, base64 SHA-512. */
final class Crypto {

    static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    static KeyPair newRsaKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, RANDOM);
        return generator.generateKeyPair();
    }

    static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    static byte[] unb64(String text) {
        return Base64.getDecoder().decode(text);
    }

    /** base64 of SHA-512 over the parts joined without separator. */
    static String sha512(byte[]... parts) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-512");
        for (byte[] part : parts) {
            digest.update(part);
        }
        return b64(digest.digest());
    }

    /** base64 SHA-512 of the values' UTF-8 bytes followed by extra (may be null). */
    static String valuesHash(List<String> values, byte[] extra) throws GeneralSecurityException {
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (String value : values) {
            joined.writeBytes(value.getBytes(StandardCharsets.UTF_8));
        }
        if (extra != null) {
            joined.writeBytes(extra);
        }
        return sha512(joined.toByteArray());
    }

    static byte[] rsaEncrypt(PublicKey key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    static byte[] rsaDecrypt(PrivateKey key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    static byte[] aesEncrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        return aes(Cipher.ENCRYPT_MODE, key, data);
    }

    static byte[] aesDecrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        return aes(Cipher.DECRYPT_MODE, key, data);
    }

    /** base64 AES of a UTF-8 text, as the SDK's encrypted message fields are. */
    static String aesText(byte[] key, String text) throws GeneralSecurityException {
        return text == null ? null : b64(aesEncrypt(key, text.getBytes(StandardCharsets.UTF_8)));
    }

    static String aesTextDecrypt(byte[] key, String base64) throws GeneralSecurityException {
        return base64 == null ? null : new String(aesDecrypt(key, unb64(base64)), StandardCharsets.UTF_8);
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 32), "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    /** PKCS#1 RSAPublicKey DER: SEQUENCE { modulus, publicExponent }. */
    static byte[] pkcs1(RSAPublicKey key) {
        return sequence(key.getModulus(), key.getPublicExponent());
    }

    /** PKCS#1 RSAPrivateKey DER: SEQUENCE { version 0, n, e, d, p, q, dp, dq, qinv }. */
    static byte[] pkcs1(RSAPrivateCrtKey key) {
        return sequence(BigInteger.ZERO, key.getModulus(), key.getPublicExponent(), key.getPrivateExponent(),
                key.getPrimeP(), key.getPrimeQ(), key.getPrimeExponentP(), key.getPrimeExponentQ(), key.getCrtCoefficient());
    }

    static RSAPublicKey publicFromPkcs1(byte[] der) throws GeneralSecurityException {
        List<BigInteger> n = integers(der);
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n.get(0), n.get(1)));
    }

    static RSAPrivateCrtKey privateFromPkcs1(byte[] der) throws GeneralSecurityException {
        List<BigInteger> n = integers(der);
        return (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(
                n.get(1), n.get(2), n.get(3), n.get(4), n.get(5), n.get(6), n.get(7), n.get(8)));
    }

    private static byte[] sequence(BigInteger... integers) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (BigInteger integer : integers) {
            content.writeBytes(tlv(0x02, integer.toByteArray()));
        }
        return tlv(0x30, content.toByteArray());
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = value.length;
        if (length < 0x80) {
            out.write(length);
        } else {
            byte[] lengthBytes = BigInteger.valueOf(length).toByteArray();
            int skip = lengthBytes[0] == 0 ? 1 : 0;
            out.write(0x80 | (lengthBytes.length - skip));
            out.write(lengthBytes, skip, lengthBytes.length - skip);
        }
        out.writeBytes(value);
        return out.toByteArray();
    }

    /** The INTEGERs inside a DER SEQUENCE of INTEGERs. */
    private static List<BigInteger> integers(byte[] der) throws GeneralSecurityException {
        int[] pos = {0};
        if (der[pos[0]++] != 0x30) {
            throw new GeneralSecurityException("not a DER sequence");
        }
        int end = length(der, pos) + pos[0];
        List<BigInteger> result = new ArrayList<>();
        while (pos[0] < end) {
            if (der[pos[0]++] != 0x02) {
                throw new GeneralSecurityException("not a DER integer");
            }
            int length = length(der, pos);
            result.add(new BigInteger(Arrays.copyOfRange(der, pos[0], pos[0] + length)));
            pos[0] += length;
        }
        return result;
    }

    private static int length(byte[] der, int[] pos) {
        int first = der[pos[0]++] & 0xff;
        if (first < 0x80) {
            return first;
        }
        int length = 0;
        for (int i = 0; i < (first & 0x7f); i++) {
            length = (length << 8) | (der[pos[0]++] & 0xff);
        }
        return length;
    }
}
