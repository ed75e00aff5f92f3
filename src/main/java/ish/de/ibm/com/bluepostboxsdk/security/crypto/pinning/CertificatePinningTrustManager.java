/*
 * Builds an in-memory key store holding only the given CA certificates and wraps the platform
 * trust manager made from it, so chains are checked against those CAs and not the system store.
 * checkServerTrusted first runs that chain check. While pins are enforced, it then also requires a
 * certificate in the presented chain whose public-key hash is in the pin list. Client certificates
 * are always rejected.
 */
package ish.de.ibm.com.bluepostboxsdk.security.crypto.pinning;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server whose chain leads to one of the given CA certificates and holds a certificate
 * whose public key is pinned: base64 of the SHA-256 of its SubjectPublicKeyInfo. Pins are enforced
 * until enforceUntil (epoch ms); 0 enforces them always.
 */
public class CertificatePinningTrustManager implements X509TrustManager {
    private final X509Certificate[] caCertificates;
    private final List<String> pins;
    private final long enforceUntil;
    private final X509TrustManager caTrustManager;

    public CertificatePinningTrustManager(X509Certificate[] caCertificates, String[] pins, long enforceUntil) {
        this.caCertificates = caCertificates;
        this.pins = Arrays.asList(pins);
        this.enforceUntil = enforceUntil;
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            for (int i = 0; i < caCertificates.length; i++) {
                // The aliases ca0, ca1 and so on keep every entry distinct; a repeated alias would
                // replace the certificate stored before it.
                keyStore.setCertificateEntry("ca" + i, caCertificates[i]);
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            X509TrustManager found = null;
            // If the factory returns several X509TrustManagers, the last one in the array is kept.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                }
            }
            this.caTrustManager = found;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot build the trust manager", e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        throw new CertificateException("Client certificates are not trusted");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        caTrustManager.checkServerTrusted(chain, authType);
        // Chain validation has already run, so only the pin check can lapse. Example: with
        // enforceUntil = 1000 and the clock at 1001, any CA-valid chain is accepted; with
        // enforceUntil = 0 the pins never lapse.
        if (enforceUntil != 0 && System.currentTimeMillis() > enforceUntil) {
            return;
        }
        // One pinned certificate anywhere in the chain, leaf or intermediate, is enough to accept
        // it.
        for (X509Certificate certificate : chain) {
            if (pins.contains(pinOf(certificate))) {
                return;
            }
        }
        throw new CertificateException("No pinned public key in the server's certificate chain");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return caCertificates.clone();
    }

    static String pinOf(X509Certificate certificate) throws CertificateException {
        try {
            // getEncoded of a public key gives its DER SubjectPublicKeyInfo, which matches the
            // usual SPKI SHA-256 pin format. NO_WRAP leaves the base64 on one line with no
            // trailing newline, which the exact string match in contains() needs.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(certificate.getPublicKey().getEncoded());
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
    }
}
