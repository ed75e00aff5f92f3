/*
 * Tests the pinning trust manager with a one-certificate chain loaded from a resource. A chain
 * passes when any configured pin equals the certificate's pin computed by pinOf. An unpinned chain
 * is refused when the last constructor argument is 0L and accepted when it is 1L.
 */
package ish.de.ibm.com.bluepostboxsdk.security.crypto.pinning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class CertificatePinningTrustManagerTest {
    /**
     * Every test reads the same resource; the first test asserts that it holds exactly one
     * certificate.
     */
    private final X509Certificate[] ca = CertificateLoader.load(getClass().getResourceAsStream("ca.pem"));

    @Test
    public void acceptsAChainWithAPinnedKey() throws Exception {
        assertEquals(1, ca.length);
        String pin = CertificatePinningTrustManager.pinOf(ca[0]);
        // "other" matches nothing, so the check passes through the second entry alone.
        new CertificatePinningTrustManager(ca, new String[]{"other", pin}, 0L).checkServerTrusted(ca, "RSA");
    }

    @Test
    public void refusesAnUnpinnedKeyUntilTheEnforcementEnds() throws Exception {
        try {
            new CertificatePinningTrustManager(ca, new String[]{"other"}, 0L).checkServerTrusted(ca, "RSA");
            fail("an unpinned key was accepted");
        } catch (CertificateException expected) {
            // the pin check refuses the chain
        }
        // The same unpinned chain passes once the last argument is 1L instead of 0L.
        new CertificatePinningTrustManager(ca, new String[]{"other"}, 1L).checkServerTrusted(ca, "RSA");
    }
}
