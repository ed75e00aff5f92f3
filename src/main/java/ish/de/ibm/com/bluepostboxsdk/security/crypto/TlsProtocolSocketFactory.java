/*
 * SSLSocketFactory wrapper that creates sockets from a TLS context built with the caller's trust
 * managers, then cuts down each socket's enabled protocols. Every createSocket overload sends its
 * socket through restrictProtocols, which enables only the allowed versions that the socket also
 * supports. Cipher suite queries go straight to the wrapped factory.
 * CryptoUtil.openPinnedConnection sets it on pinned HTTPS connections.
 */
package ish.de.ibm.com.bluepostboxsdk.security.crypto;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * SSL socket factory that restricts created sockets to the allowed TLS protocol versions.
 */
public class TlsProtocolSocketFactory extends SSLSocketFactory {

    /**
     * The allowed protocol versions, in the order they are enabled. Any version not listed is
     * disabled on every SSL socket this factory returns.
     */
    private static String[] ALLOWED_PROTOCOLS = {"TLSv1", "TLSv1.1", "TLSv1.2"};

    /**
     * Factory from the TLS context built in the constructor. All socket creation goes through it.
     */
    private SSLSocketFactory delegate;

    public TlsProtocolSocketFactory(final javax.net.ssl.TrustManager[] trustAllCerts) throws KeyManagementException, NoSuchAlgorithmException {
        super();

        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers means no client certificate is offered, and null randomness means the
        // default source. The trust managers passed in are the only ones used for server checks.
        sslContext.init(null, trustAllCerts, null);
        delegate = sslContext.getSocketFactory();
    }

    /**
     * Enables the intersection of ALLOWED_PROTOCOLS and the socket's supported protocols. For
     * example, support for TLSv1.2 and TLSv1.3 leaves only TLSv1.2. If nothing overlaps, an empty
     * array is set. Null or non-SSL sockets come back unchanged.
     */
    private Socket restrictProtocols(final Socket socket) {
        if ((socket != null) && (socket instanceof SSLSocket)) {
            SSLSocket sslSocket = (SSLSocket) socket;

            String[] protocols = sslSocket.getSupportedProtocols();
            Set<String> supportedProtocols = (protocols != null) ? new HashSet<String>(Arrays.asList(protocols))
                    : new HashSet<String>();

            List<String> enabledProtocolsList = new ArrayList<String>();
            for (String allowedProtocol : ALLOWED_PROTOCOLS) {
                if (supportedProtocols.contains(allowedProtocol)) {
                    enabledProtocolsList.add(allowedProtocol);
                }
            }

            String[] enabledProtocolsArr = enabledProtocolsList.toArray(new String[enabledProtocolsList.size()]);
            sslSocket.setEnabledProtocols(enabledProtocolsArr);
        }

        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // The unconnected socket is also restricted before it is returned, so the limit applies
        // before it connects.
        return restrictProtocols(delegate.createSocket());
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return restrictProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final String host,
                               final int port,
                               final InetAddress localHost,
                               final int localPort)
            throws IOException {
        return restrictProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return restrictProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final InetAddress address,
                               final int port,
                               final InetAddress localAddress,
                               final int localPort)
            throws IOException {
        return restrictProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(final Socket socket,
                               final String host,
                               final int port,
                               final boolean autoClose)
            throws IOException {
        // Layered over an existing socket; the new SSL socket is restricted just like the others.
        return restrictProtocols(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites pass through unchanged; only protocol versions are limited.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
