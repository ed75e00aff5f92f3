package ish.de.ibm.com.bluepostboxsdk.security.crypto;

/**
 * Key material that LocalPasswordManager derives and caches, and the fixed seeds it starts from on a
 * new install. paddingLength is also the length of the zero AES IV shared with the server.
 */
public abstract class SecurityBase {
    protected final int paddingLength = 16;

    /** Base64 of the 16-byte salt used until one is stored; it also becomes the local IV. */
    protected final String saltSeed = "6CDYstT2wxm16Ahk/X5GCg==";

    /** Base64 of the 32-byte app key used until one is stored. */
    protected final String appKeySeed = "+FFAdIQxjV6FE4O5iyKCKRGvSG0svXbSK9IXUZ1pKhY=";

    /** Base64 of the password used while the user has set none. */
    protected final String defaultPassword = "/ZGRNvbJx52X9jN9HTRQ0PPkeAFpOmTQ";

    /** Base64 of 16 fixed bytes (IV of the attachment files). */
    protected final String encodedConstant = "ktS+7A7p1p2PP2jrDMCdMQ==";

    protected byte[] passwordBytes;
    protected byte[] encryptedCopy;
    protected byte[] salt;
    protected byte[] appKeyBytes;
    protected byte[] ivLocal;
    protected byte[] appKeyHash;
    protected byte[] paddingBytes;
}
