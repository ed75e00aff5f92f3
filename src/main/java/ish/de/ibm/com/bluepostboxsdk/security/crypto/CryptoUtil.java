/*
 * Static helpers for the SDK's key handling and transport security: random bytes and AES keys, SHA
 * hashes, Base64, RSA key parsing, DER conversion between bare PKCS#1 RSA keys and their wrapped
 * encodings, a pinned HTTPS connection, and a wipe of local app data. The DER support is a small
 * hand-written encoder and reader. writeDerLength, writeOid and the two base-128 writers fill
 * ByteArrayOutputStreams, which are then nested tag by tag with each length written before its
 * content, and readDerLength steps back through an encoding. Several parsers log a failure and
 * return null, while sha512Hash, privateRsaKeyFromBytes and privateKeyFromPkcs1Bytes pass the
 * exception on. The only shared state is the log tag and the hex digit table, so calls need no
 * order.
 */
package ish.de.ibm.com.bluepostboxsdk.security.crypto;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.NetworkUtils;
import ish.de.ibm.com.bluepostboxsdk.database2.BluePostBoxDatabase;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.pinning.CertificateLoader;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.pinning.CertificatePinningTrustManager;
import ish.de.ibm.com.bluepostboxsdk.utils.FileUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.StringTokenizer;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;

public class CryptoUtil {

    /**
     * Simple class name, used as the tag for every LoggingUtil call in this class.
     */
    private static final String logTag = CryptoUtil.class.getSimpleName();

    /**
     * Opens an HTTPS connection whose server certificates are checked by a pinning trust manager.
     *
     * @param certificateChain the pins handed to the trust manager
     * @param url the URL to connect to; must use https
     * @param input stream the trust manager's certificate is loaded from
     * @return an HttpsURLConnection using the pinning trust manager
     * @throws IOException connection opening problem
     */
    public static HttpsURLConnection openPinnedConnection(final String[] certificateChain,
                                                          URL url,
                                                          InputStream input)
            throws IOException {
        try {
            // The scheme check comes before any TLS setup, so a plain http URL fails with
            // IllegalArgumentException. That exception is not caught by the catch below.
            final String urlProtocol = url.getProtocol();
            if (! urlProtocol.equals("https")) {
                throw new IllegalArgumentException("Attempt to construct pinned non-https connection!");
            }
            // One trust manager built from the certificate read from input plus the given pins. It
            // is the only TrustManager the TLS context will consult for server certificates.
            TrustManager[] trustAllCerts = new TrustManager[] {
                    new CertificatePinningTrustManager(CertificateLoader.load(input), certificateChain, 0L)
            };
            // The socket factory limits every socket it creates to the TLS versions it allows. The
            // new connection uses it instead of the default factory.
            final TlsProtocolSocketFactory socketFactory = new TlsProtocolSocketFactory(trustAllCerts);
            // openConnection only creates the connection object and does not connect. The cast
            // holds because the scheme was checked to be https.
            final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setSSLSocketFactory(socketFactory);
            return connection;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // The checked context-setup exceptions are turned into an unchecked AssertionError, so
            // callers only ever see IOException as a checked failure.
            throw new AssertionError(e);
        }
    }

    /**
     * Clears user specific data: shared preferences, network parameters, the MQTT connection,
     * the database and application files.
     */
    public static void clearAppData() {
        // Steps run in this order: wipe and re-init preferences, reset network parameters,
        // disconnect MQTT, remove the database, then delete application files. Each call goes to a
        // singleton.
        LoggingUtil.debug(logTag, ".clearData() entered");
        SharedPreferencesUtil.getInstance().clearSharePrefs();
        SharedPreferencesUtil.getInstance().init();
        NetworkUtils.getInstance().initBaseParameters();
        MqttManager.getInstance().disconnect();
        BluePostBoxDatabase.getInstance().removeDatabase();
        FileUtils.clearApplicationData();
    }

    /**
     * Reads one DER length starting at the stream's current position. Short form (one byte up to
     * 0x7F) is returned as is. Long form 0x8N reads N big-endian octets, so 0x82 0x01 0x2C gives
     * 300. Failures come back as distinct negative values instead of exceptions. Callers that use
     * the result as an array size would then fail with NegativeArraySizeException.
     */
    private static int readDerLength(ByteArrayInputStream baos) {
        int len = baos.read();
        // The stream ended before the length byte.
        if (len < 0) {
            return -665;
        } else if (len == 0x80) {
            return -1;
        } else if (len > 0x7F) {
            // long form is indicated

            // the low order seven bits of len now represent the number of octets making up the length
            final int realLen = len & 0x7F;
            // More than four length octets cannot fit in an int.
            if (realLen > 4) {
                return -666;
            }
            len = 0;

            for (int i = 0; i < realLen; i++) {
                final int b = baos.read();
                if (b < 0) {
                    return -667;
                } else {
                    // Shifts each octet in big-endian order. Four octets whose first is 0x80 or
                    // more wrap into a negative int, which the check below catches.
                    len = (len << 8) + b;
                }
            }

            if (len < 0) {
                return -668;
            }
        }
        return len;
    }

    /**
     * Writes a DER length in the shortest form. For example, 127 gives the single byte 0x7F, while
     * 300 (0x012C) needs two octets and gives 0x82 0x01 0x2C. Negative values are not handled
     * here.
     */
    private static void writeDerLength(final int len, ByteArrayOutputStream baos) {
        // use short form if possible
        if (len > 0x7F) {
            int i = 1;
            int v = len;
            // how many bytes?
            while ((v = v >>> 8) != 0) i++;
            // Counts the octets needed by shifting until nothing is left, then writes the
            // long-form prefix 0x80 | count.
            baos.write((byte) ((i & 0xFF) | 0x80));
            // Writes the length octets most significant first, with shifts of (count-1)*8 down to
            // 0.
            for (int j=(i-1)*8; j>=0; j-=8) {
                baos.write((byte) (len >> j));
            }
        } else {
            baos.write((byte) len);
        }
    }

    /**
     * Writes a non-negative long in OID base-128 form: 7 bits per byte, high bit set on every byte
     * but the last. For example, 840 becomes 0x86 0x48 and 113549 becomes 0x86 0xF7 0x0D. Nine
     * bytes are enough for 63 bits.
     */
    private static void writeBase128Long(ByteArrayOutputStream baos, long val) {
        final byte[] work = new byte[9];
        int w = 8;
        // The lowest 7 bits go last and keep the high bit clear, which marks the end of the value.
        work[8] = (byte) ((int) val & 0x7F);
        // Each earlier byte takes the next 7 bits and sets the continuation bit. It fills the
        // buffer backwards from index 7.
        while (val >= 128) {
            work[--w] = (byte) ((val >>= 7) & 0x7F | 0x80);
        }
        // Copies only the bytes used, from index w to the end.
        baos.write(work, w, 9-w);
    }

    /**
     * Encodes a dotted OID string into DER content bytes, without tag or length. The first two
     * arcs merge into one value, first*40+second, so "1.2.840.113549.1.1.1" starts with 42 = 0x2A
     * and takes nine bytes in total. The string needs at least two arcs, and each arc must parse
     * as a number.
     */
    private static void writeOid(ByteArrayOutputStream baos, String oidString) {
        final StringTokenizer tokenizer = new StringTokenizer(oidString, ".");
        final int firstToken = Integer.parseInt(tokenizer.nextToken());
        int locTmpByte;
        locTmpByte = firstToken * 40;
        final String secondToken = tokenizer.nextToken();
        // Arcs of up to 18 digits use the long path. Longer ones go through BigInteger so they
        // cannot overflow.
        if (secondToken.length() <= 18) {
            final long longVal = Long.parseLong(secondToken); // up to 18 digits always fit in a long
            writeBase128Long(baos, locTmpByte + longVal);
        } else {
            final BigInteger bi = new BigInteger(secondToken);
            writeBase128(baos, bi.add(BigInteger.valueOf(locTmpByte)));
        }

        // The remaining arcs are written one after another with no separator, since base-128 end
        // bytes mark each boundary.
        while (tokenizer.hasMoreTokens()) {
            final String nextToken = tokenizer.nextToken();
            if (nextToken.length() <= 18) {
                writeBase128Long(baos, Long.parseLong(nextToken));
            } else {
                writeBase128(baos, new BigInteger(nextToken));
            }
        }
    }

    /**
     * BigInteger form of writeBase128Long, used for arcs that may exceed a long.
     */
    private static void writeBase128(ByteArrayOutputStream baos, BigInteger bi) {
        // The byte count is the bit length rounded up to whole 7-bit groups. For example, 300 has
        // 9 bits, which gives 2 bytes.
        final int len = (bi.bitLength() + 6) / 7;
        // Zero has a bit length of 0 and is still written as one 0x00 byte.
        if (len == 0) baos.write(0);
        else {
            final byte[] work = new byte[len];
            int w = len - 1;
            for (int i=w; i>=0; --i) {
                work[i] = (byte)(bi.intValue() & 0x7f | 0x80);
                bi = bi.shiftRight(7);
            }
            // Every byte got the continuation bit in the loop; clearing it on the final byte ends
            // the value.
            work[w] &= 0x7f;
            baos.write(work, 0, len);
        }
    }

    /**
     * Uppercase hex digits in ascending order, so each character's index equals its value.
     */
    protected static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    /**
     * Fills a new array from SecureRandom. Size 0 gives an empty array, and a negative size throws
     * NegativeArraySizeException.
     */
    public static byte[] generateRandomBytes(int size) {
        final SecureRandom secRand = new SecureRandom();
        final byte[] finalBuf = new byte[size];
        secRand.nextBytes(finalBuf);
        return finalBuf;
    }

    /**
     * Android Base64 without line wrapping. Null gives null, and malformed input makes the
     * platform decoder throw IllegalArgumentException.
     */
    public static byte[] base64Decode(final String encodedBase64) {
        if (encodedBase64 != null) {
            return android.util.Base64.decode(encodedBase64, android.util.Base64.NO_WRAP);
        }
        else {
            return null;
        }
    }

    /**
     * Steps through the key's PKCS#8 encoding: outer SEQUENCE, version INTEGER, algorithm
     * SEQUENCE, then the OCTET STRING whose content is returned. That content is the bare PKCS#1
     * key. Tag bytes are read but not checked, so the input must have exactly this layout.
     */
    public static byte[] pkcs8ToPkcs1Private(final PrivateKey privateKey)  {
        final RSAPrivateKey rsaPrivateKey = (RSAPrivateKey)privateKey;
        final byte[] encoded = privateKey.getEncoded();
        final int len = encoded.length;
        final ByteArrayInputStream bais = new ByteArrayInputStream(encoded);
        // stage 1 of 3: remove the outermost wrapper
        // read the sequence tag
        bais.read();
        // read the outer length
        readDerLength(bais);
        // read the inner integer and throw it away
        bais.read();
        // The version integer's content is skipped by reading its length's worth of bytes.
        int discardLen = readDerLength(bais);
        final byte[] discard = new byte[discardLen];
        bais.read(discard, 0, discardLen);
        // read the sequence tag and throw it away
        bais.read();
        // The algorithm identifier SEQUENCE is skipped the same way.
        discardLen = readDerLength(bais);
        final byte[] discard2 = new byte[discardLen];
        bais.read(discard2, 0, discardLen);

        // stage 2 of 3: this is what we want; grab it, discarding the unwanted
        bais.read();
        // The OCTET STRING length decides how many bytes are returned.
        final int lenToGrab = readDerLength(bais);
        final byte[] grabbedBytes = new byte[lenToGrab];
        bais.read(grabbedBytes, 0, lenToGrab);
        // stage 3 of 3: now we're done, just return it

        return grabbedBytes;
    }

    /**
     * Builds PKCS#1 RSAPublicKey from the key's X.509 encoding: SEQUENCE { INTEGER modulus,
     * INTEGER exponent }. The X.509 bytes are parsed again to read both numbers. On any exception
     * it logs and returns null.
     */
    public static byte[] publicKeyToPkcs1(final PublicKey publicKey) {
        final RSAPublicKey rsaPublicKey = (RSAPublicKey)publicKey;
        final byte[] encoded = publicKey.getEncoded();

        final X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(encoded);
        try {
            final KeyFactory kf = KeyFactory.getInstance("RSA");
            RSAPublicKey pubKey = (RSAPublicKey)kf.generatePublic(x509KeySpec);
            BigInteger modulus = pubKey.getModulus();
            BigInteger publicExponent = pubKey.getPublicExponent();

            // toByteArray gives minimal two's complement and adds a leading 0x00 when the top bit
            // is set, so both INTEGERs stay positive in DER. For example, exponent 65537 becomes
            // 01 00 01, encoded as 02 03 01 00 01.
            byte[] mod = modulus.toByteArray();
            byte[] exp = publicExponent.toByteArray();

            final ByteArrayOutputStream topLevel = new ByteArrayOutputStream();
            final ByteArrayOutputStream modulusStream = new ByteArrayOutputStream();
            final ByteArrayOutputStream exponentStream = new ByteArrayOutputStream();
            final ByteArrayOutputStream contents = new ByteArrayOutputStream();

            // 0x02 is the INTEGER tag.
            modulusStream.write(0x02);
            writeDerLength(mod.length,modulusStream);
            modulusStream.write(mod);

            exponentStream.write(0x02);
            writeDerLength(exp.length, exponentStream);
            exponentStream.write(exp);

            contents.write(modulusStream.toByteArray());
            contents.write(exponentStream.toByteArray());

            // 0x30 is the SEQUENCE tag. Its length is the combined size of the two encoded
            // integers.
            topLevel.write(0x30);
            writeDerLength(contents.toByteArray().length, topLevel);
            topLevel.write(contents.toByteArray());

            return topLevel.toByteArray();

        } catch (NoSuchAlgorithmException | InvalidKeySpecException | IOException e) {
            LoggingUtil.error(logTag , ".convertPublicKeyPKCS8ToPKCS1() : "+e.getMessage());
        }
        return null;
    }

    /**
     * Returns the 32-byte SHA-256 digest of the whole input.
     */
    public static byte[] sha256Hash(final byte[] toHash) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            LoggingUtil.error(logTag , ".sha256Hash() : "+e.getMessage());
        }
        digest.update(toHash);
        return digest.digest();
    }

    /**
     * Returns an array of exactly len bytes. Shorter input is padded with zeros on the right; for
     * example, 3 bytes with len 5 gives the input plus 00 00. Longer input keeps its first len
     * bytes.
     */
    public static byte[] padOrTruncate(final byte[] in, final int len)
    {
        if (in.length < len)
        {
            final byte[] tmp = new byte[len];
            System.arraycopy(in, 0, tmp, 0, in.length);
            return tmp;
        } else if (in.length > len)
        {
            final byte[] tmp = new byte[len];
            System.arraycopy(in, 0, tmp, 0, len);
            return tmp;
        } else
        {
            // When the length already matches, the same array is returned rather than a copy.
            return in;
        }
    }

    /**
     * Returns 32-byte or caller-sized key material according to trueKeyLength. For 0 and 32, it
     * decodes bytes as UTF-16, re-encodes them as UTF-8 and keeps the first 32 bytes in a new
     * array. For 0 that uses testBytes and zeroes byte 0; for 32 it uses keyBytes and zeroes byte
     * 31. Other lengths zero one byte of testBytes in place and return that same array. UTF-8
     * output shorter than 32 bytes makes the write throw IndexOutOfBoundsException.
     */
    public static byte[] normalizeKeyBytes(final byte[] keyBytes,
                                           final byte[] testBytes,
                                           final int trueKeyLength)
    {
        byte[] normalizedKey = testBytes;
        // For lengths below 32, the zeroed index is testBytes.length - trueKeyLength: a 32-byte
        // array with length 10 loses byte 22.
        if (trueKeyLength == 0)
        {
            // first do the conversion to unicode
            final byte[] tmpBytes = new String(testBytes, Charset.forName("UTF-16"))
                    .getBytes(Charset.forName("UTF-8"));

            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Takes exactly the first 32 bytes of the re-encoded text.
            baos.write(tmpBytes, 0, 32); // pick out only the testBytes we need

            // finally add the positive sign byte to the front
            normalizedKey = baos.toByteArray();

            normalizedKey[0] = 0x00;
        } else if (trueKeyLength < 32)
        {
            // zero the byte at the offset given by the key length
            normalizedKey[testBytes.length-trueKeyLength] = 0x00;
        } else if (trueKeyLength == 32)
        {
            final byte[] tmpBytes = new String(keyBytes, Charset.forName("UTF-16"))
                    .getBytes(Charset.forName("UTF-8"));
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(tmpBytes,0,32);
            normalizedKey = baos.toByteArray();

            // finally clear the last byte
            normalizedKey[31] = 0x00;
        } else if (trueKeyLength > 32)
        {
            // For lengths above 32, the index is length - trueKeyLength + 31. For example, a
            // 40-byte array with length 35 loses byte 36. The index must stay inside the array.
            normalizedKey[testBytes.length-trueKeyLength+31] = 0x00;
        }


        return normalizedKey;
    }

    /**
     * Creates a RSA public key from a Base64 encoded key string.
     * @param reportSigningPublicKey Base64 encoded key, optionally with PEM header and footer
     * @return RSA pub key
     */
    public static RSAPublicKey publicRsaKeyFromBase64(final String reportSigningPublicKey) {
        RSAPublicKey publicKey = null;
        try {
            LoggingUtil.debug(logTag , ".publicRSAKeyFromBase64() : PublicKey: "+reportSigningPublicKey);
            // The patterns match one or more dashes around the PEM label, with an optional CR and
            // LF after it. Only the header and footer lines are removed.
            final String header = "(-+BEGIN PUBLIC KEY-+\\r?\\n?)";
            final String footer = "(-+END PUBLIC KEY-+\\r?\\n?)";
            String publicKeyClean = reportSigningPublicKey.replaceAll(header + "|" + footer, "");

            // The remaining Base64 must decode to an X.509 SubjectPublicKeyInfo, which is what
            // X509EncodedKeySpec expects.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(CryptoUtil.base64Decode(publicKeyClean));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);

        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            // Parse failures are logged and the method returns null.
            LoggingUtil.error(logTag , ".publicRSAKeyFromBase64() : "+e.getMessage());
        }
        return publicKey;
    }

    /**
     * Generates a 256 bit AES key and returns the key in a byte array.
     * @return byte[] of a AES 256 bit key.
     */
    public static byte[] generateAesKey() {
        try {
            final KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            // 256 bits, so the returned encoding is 32 bytes. It returns null if AES is not
            // available.
            keyGen.init(256);
            SecretKey aesSecret = keyGen.generateKey();
            return aesSecret.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            LoggingUtil.error(logTag,
                    "generateAESKey exception occurred when generating AES key; message: "
                            + e.getMessage());
        }
        return null;
    }

    /**
     * Returns the 64-byte SHA-512 digest. A missing algorithm is thrown to the caller.
     */
    public static byte [] sha512Hash(final byte[] stringToHash) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-512");
        digest.update(stringToHash);
        return digest.digest();
    }

    public static String base64Encode(byte[] data) {
        if (data != null) {
            // Base64 output is ASCII only, so building the String with the default charset gives
            // the same text. Null input gives null.
            return new String(android.util.Base64.encode(data, android.util.Base64.NO_WRAP));
        }
        else {
            return null;
        }
    }

    public static RSAPrivateKey privateRsaKeyFromBase64(final String privateKeyEnc) throws BluePostBoxError {
        RSAPrivateKey privateKey = null;
        try {
            // The input goes through CryptoManager's decryptPayloadBytes first, and the resulting
            // bytes are parsed as a PKCS#8 RSA private key. Parse failures give null; a
            // BluePostBoxError from that call passes through.
            byte[] decoded = CryptoManager.getInstance().decryptPayloadBytes(privateKeyEnc);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(decoded);
            privateKey =  (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            LoggingUtil.error(logTag , ".privateRSAKeyFromBase64() : "+e.getMessage());
        }
        return privateKey;
    }

    /**
     * Parses X.509 SubjectPublicKeyInfo bytes as an RSA public key. It returns null on parse
     * failure.
     */
    public static RSAPublicKey publicRsaKeyFromBytes(final byte[] publicKeyBytes) {
        RSAPublicKey publicKeyFinal = null;
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec ks = new X509EncodedKeySpec(publicKeyBytes);
            publicKeyFinal = (RSAPublicKey) kf.generatePublic(ks);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            LoggingUtil.error(logTag , ".publicRSAKeyFromBytes() : "+e.getMessage());
        }
        return publicKeyFinal;
    }

    public static RSAPrivateKey privateRsaKeyFromBytes(final byte[] bytes) throws InvalidKeySpecException, NoSuchAlgorithmException {
        RSAPrivateKey privateKey = null;
        try {

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(bytes);
            privateKey =  (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            LoggingUtil.error(logTag , ".privateRSAKeyFromByte() : "+e.getMessage());
            // Logs and then rethrows, so this method never returns null because of a parse
            // failure.
            throw e;
        }
        return privateKey;
    }

    /**
     * Wraps bare PKCS#1 private key bytes in PKCS#8 PrivateKeyInfo and parses the result: SEQUENCE
     * { INTEGER 0, SEQUENCE { OID, NULL }, OCTET STRING key }. Each part is built in its own
     * stream, so every length is known before it is written.
     */
    public static PrivateKey privateKeyFromPkcs1Bytes(final byte[] privateKeyEnc) throws NoSuchAlgorithmException, InvalidKeySpecException {
        try {
            final ByteArrayOutputStream keyStream = new ByteArrayOutputStream();
            // write version
            final ByteArrayOutputStream version = new ByteArrayOutputStream();
            // Version INTEGER 0, encoded as 02 01 00.
            version.write(0x02);
            writeDerLength(1, version);
            version.write(0x00);
            final ByteArrayOutputStream oid = new ByteArrayOutputStream();
            final ByteArrayOutputStream wrappedOid = new ByteArrayOutputStream();
            wrappedOid.write(0x06);
            ByteArrayOutputStream oidTempStream = new ByteArrayOutputStream();
            // writeOid emits 9 content bytes for this string, so the OID element is 06 09 followed
            // by those bytes.
            writeOid(oidTempStream,"1.2.840.113549.1.1.1");
            writeDerLength(oidTempStream.size(),wrappedOid);
            wrappedOid.write(oidTempStream.toByteArray());
            final ByteArrayOutputStream nullStream = new ByteArrayOutputStream();
            nullStream.write(0x05);
            // NULL parameters, 05 00.
            writeDerLength(0,nullStream);
            oid.write(wrappedOid.toByteArray());
            oid.write(nullStream.toByteArray());
            // The algorithm identifier SEQUENCE holds 11 OID bytes plus 2 NULL bytes, so its
            // header is 30 0D.
            ByteArrayOutputStream tmpRsaVersion = new ByteArrayOutputStream();
            tmpRsaVersion.write(0x30);
            writeDerLength(oid.size(),tmpRsaVersion);
            tmpRsaVersion.write(oid.toByteArray());
            // finally write the actual stream (i.e., the real RSA key bytes encoded as an octet string)
            final ByteArrayOutputStream octetStringStream = new ByteArrayOutputStream();
            int len = privateKeyEnc.length;
            octetStringStream.write(0x04);
            // The key goes inside an OCTET STRING. For example, 1190 key bytes give the header 04
            // 82 04 A6.
            writeDerLength(len,octetStringStream);
            octetStringStream.write(privateKeyEnc);
            // append all the stuff together;
            final ByteArrayOutputStream contentStream = new ByteArrayOutputStream(); // here is where we write out the final assembled bytes
            contentStream.write(version.toByteArray());
            contentStream.write(tmpRsaVersion.toByteArray());
            contentStream.write(octetStringStream.toByteArray());

            final ByteArrayOutputStream finalAns = new ByteArrayOutputStream();
            int contentLen = contentStream.size();
            finalAns.write(0x30);
            // The outer SEQUENCE length covers version, algorithm identifier and octet string
            // together.
            writeDerLength(contentLen, finalAns);
            finalAns.write(contentStream.toByteArray());

            // The assembled bytes go to privateRsaKeyFromBytes, whose parse exceptions are logged
            // again here and rethrown.
            return privateRsaKeyFromBytes(finalAns.toByteArray());
        } catch (NoSuchAlgorithmException e) {
            LoggingUtil.error(logTag, e.getMessage(), e);
            throw e;
        } catch (IOException e) {
            LoggingUtil.error(logTag, e.getMessage(), e);
        } catch (InvalidKeySpecException e) {
            LoggingUtil.error(logTag, e.getMessage(), e);
            throw e;
        }
        return null;
    }

    /**
     * Wraps bare PKCS#1 public key bytes in X.509 SubjectPublicKeyInfo, the form
     * publicRsaKeyFromBytes accepts: SEQUENCE { SEQUENCE { OID, NULL }, BIT STRING }. It returns
     * null if an IOException is caught.
     */
    public static byte[] pkcs1PublicToPkcs8(final byte[] publicKeyRsaBytes)
    {
        final ByteArrayOutputStream rsaPublicBytes = new ByteArrayOutputStream();
        final ByteArrayOutputStream baosSequence0 = new ByteArrayOutputStream();
        final ByteArrayOutputStream bsoOid = new ByteArrayOutputStream();
        final ByteArrayOutputStream oidByteArrayOS = new ByteArrayOutputStream();
        final ByteArrayOutputStream nullOS = new ByteArrayOutputStream();
        try {
            bsoOid.write(0x06);
            writeOid(oidByteArrayOS, "1.2.840.113549.1.1.1");
            writeDerLength(oidByteArrayOS.toByteArray().length, bsoOid);
            bsoOid.write(oidByteArrayOS.toByteArray());

            final ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
            nullOS.write(0x05);
            writeDerLength(0, nullOS);
            tempStream.write(bsoOid.toByteArray());
            tempStream.write(nullOS.toByteArray());

            baosSequence0.write(0x30);
            writeDerLength(tempStream.toByteArray().length, baosSequence0);
            baosSequence0.write(tempStream.toByteArray());

            final ByteArrayOutputStream tempStream2 = new ByteArrayOutputStream();
            tempStream2.write(baosSequence0.toByteArray());
            // 0x03 is the BIT STRING tag.
            tempStream2.write(0x03);
            // The length counts one extra content byte for the unused-bits count that comes before
            // the key.
            writeDerLength(publicKeyRsaBytes.length + 1, tempStream2);
            // Writing length 0 produces the single byte 0x00, which here serves as the BIT
            // STRING's unused-bits count, not as a length.
            writeDerLength(0, tempStream2);
            tempStream2.write(publicKeyRsaBytes);

            // The outer SEQUENCE length covers the algorithm identifier and the whole BIT STRING.
            rsaPublicBytes.write(0x30);
            writeDerLength(tempStream2.toByteArray().length, rsaPublicBytes);
            rsaPublicBytes.write(tempStream2.toByteArray());

            return rsaPublicBytes.toByteArray();
        } catch (IOException e) {
            LoggingUtil.error(logTag, ".convertPublicKeyPKCS1ToPKCS8() : "+e.getMessage());
        }
        return null;
    }
}
