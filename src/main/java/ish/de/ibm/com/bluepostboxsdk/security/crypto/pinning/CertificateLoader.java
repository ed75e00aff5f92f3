/*
 * Parses every certificate in the stream with the platform's X.509 CertificateFactory and returns
 * them as an array; a parse or provider failure becomes an unchecked IllegalStateException that
 * carries the cause.
 */
package ish.de.ibm.com.bluepostboxsdk.security.crypto.pinning;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * Reads the X.509 certificates (PEM or DER, one or several) of a stream.
 */
public final class CertificateLoader {
    private CertificateLoader() {
    }

    public static X509Certificate[] load(InputStream input) {
        try {
            Collection<? extends Certificate> certificates = CertificateFactory.getInstance("X.509").generateCertificates(input);
            // Passing a zero-length array makes toArray allocate a new array of exactly the
            // collection's size.
            return certificates.toArray(new X509Certificate[0]);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot read the certificates", e);
        }
    }
}
