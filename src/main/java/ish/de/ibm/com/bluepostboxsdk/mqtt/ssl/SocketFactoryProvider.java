/*
 * Builds and caches one process-wide SSLSocketFactory whose TLS trust is pinned to the bundled
 * cacerts raw resource plus a fixed list of fingerprints. getSocketFactory creates the factory on
 * first use under the class lock and hands the same instance to every later caller.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt.ssl;

import ish.de.ibm.com.bluepostboxsdk.BpbConfig;
import ish.de.ibm.com.bluepostboxsdk.R;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.TlsProtocolSocketFactory;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.pinning.CertificateLoader;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.pinning.CertificatePinningTrustManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SocketFactoryProvider {
  private final static String TAG = SocketFactoryProvider.class.getSimpleName();
  private static SSLSocketFactory socketFactory = null;

  public static synchronized SSLSocketFactory getSocketFactory() {
    // If creation failed, the field stays null and the next call tries again instead of caching
    // the failure.
    if (socketFactory == null) {
      socketFactory = createSocketFactory();
    }
    return socketFactory;
  }

  private static SSLSocketFactory createSocketFactory() {
    SSLSocketFactory sf = null;
    InputStream in = null;
    // These base64 fingerprints are handed unchanged to CertificatePinningTrustManager with the
    // certificates loaded from the raw resource.
    final String[] whiteListFingerprint = new String[] { "lpd+KWyV6HA3f1DoFMUUkNsJlngWIAPXb3BQpRnccEg=",
        "9NSV+7O7JAPZ9YZYzC4I3J2kEvF/4PmfMHXtOugl4CM=", "Eem779QllyN/lmdl5KbPiuf1RP26uUq72yoGSpY7LJw=",
        "VE0MNRFV7k+rTSPoeiidPeZvxV2nvi05uWNf0SWYZOE=", "iFztBdkJUG6BnTStanujFBdoyytLMyi0GsujIFwrVVU=",
        "u2tLVDE/A78Pi0TsesYwY397mgtBt/lCA7ELUObOQaI=", "2HzD9l6qWRqZauEFXXdLtDnc/OGAfjzzyjXoak9B3UQ=", };
    in = BpbConfig.getContext().getResources().openRawResource(R.raw.cacerts);

    final TrustManager[] trustManagers = new TrustManager[] {
        new CertificatePinningTrustManager(CertificateLoader.load(in), whiteListFingerprint, 0L) };
    // On either exception the error is logged and null is returned, so callers such as the MQTT
    // connect options can receive a null factory.
    try {
      sf = new TlsProtocolSocketFactory(trustManagers);
    } catch (NoSuchAlgorithmException e) {
      LoggingUtil.error(TAG, e.getMessage(), e);
    } catch (KeyManagementException ke) {
      LoggingUtil.error(TAG, ke.getMessage(), ke);
    }

    return sf;
  }
}
