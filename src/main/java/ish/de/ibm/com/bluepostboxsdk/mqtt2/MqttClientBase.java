/*
 * Base state for an MQTT client: the server URIs, whether the client uses OAuth, and a connection
 * status that starts as NotConnected. The status is changed through setConnectionStatus and read
 * back by the is-queries. isValid also requires the OAuth flag. getServerType classifies the first
 * server URI as tcp, ssl or wrong.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt2;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.net.URI;

public class MqttClientBase {

    private static final String LOG_TAG = MqttClientBase.class.getSimpleName();
    protected MqttConnectionStatus connectionStatus = MqttConnectionStatus.NotConnected;
    protected String[] serverUris;
    protected boolean withOAuth;

    protected MqttClientBase(String[] serverUris, boolean withOAuth) {
        this.serverUris = serverUris;
        this.withOAuth = withOAuth;
    }

    public void setConnectionStatus(MqttConnectionStatus status) {
        this.connectionStatus = status;
    }

    public boolean isOAuth() {
        return withOAuth;
    }

    public boolean isConnecting() {
        // connectionStatus must not be null; after setConnectionStatus(null) these equals calls
        // throw NullPointerException.
        boolean result = connectionStatus.equals(MqttConnectionStatus.Connecting);
        LoggingUtil.debug(LOG_TAG, ".isMqttConnecting() - returning " + result);
        return result;
    }

    public boolean isDisconnecting() {
        boolean result = connectionStatus.equals(MqttConnectionStatus.Disconnecting);
        LoggingUtil.debug(LOG_TAG, ".isMqttDisconnecting() - returning " + result);
        return result;
    }

    /**
     * @return 0 - tcp; 1 - ssl; -1 server address is wrong
     */
    protected int getServerType() {
        // Only the first URI is checked; an empty array raises ArrayIndexOutOfBoundsException,
        // which the catch turns into -1.
        String serverUri = serverUris[0];
        try {
            URI uri = new URI(serverUri);
            if (!uri.getPath().equals("")) {
                // wrong server uri
                return -1;
            }
            if (uri.getScheme().equals("tcp")) {
                return 0;
            }
            if (uri.getScheme().equals("ssl")) {
                return 1;
            }
            // wrong server uri
            return -1;
        } catch (Exception ex) {
            // A malformed string (URISyntaxException) and a URI such as "//host", whose null
            // scheme throws on equals, both end here and yield -1.
            LoggingUtil.error(LOG_TAG, "Exception occurred when getting mqtt server uri type; message: " + ex.getMessage());
        }
        return -1;
    }

    public MqttConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public boolean isConnected() {
        return connectionStatus.equals(MqttConnectionStatus.Connected);
    }

    /**
     * Connected on the OAuth endpoint (the flag the client was created with), so uploads may be
     * published.
     */
    public boolean isValid() {
        return isConnected() && withOAuth;
    }
}
