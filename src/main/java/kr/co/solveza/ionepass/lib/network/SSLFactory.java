/*
 * Adapts the Apache SSLSocketFactory so that sockets come from its own TLS SSLContext, initialized
 * with the given trust manager. NetworkRequest registers it for https and reads getSSLContext to
 * find cached sessions.
 */
package kr.co.solveza.ionepass.lib.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLFactory extends SSLSocketFactory {
	public SSLContext sslContext = null;

    public SSLFactory(final MyTrustManager mtm) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
        super(mtm.getKeyStore());
        sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; trust is decided by mtm alone.
        sslContext.init(null, new TrustManager[] { mtm }, new SecureRandom());
    }

    @Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
    	Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    	// The verifier throws on a host mismatch, which aborts the connection before the socket is
    	// returned.
    	getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
    	return sslSocket;
	}

    public SSLContext getSSLContext() {
    	return sslContext;
    }

	@Override
	public Socket createSocket() throws IOException {
		// Unconnected sockets also come from the same context, so trust still goes through mtm.
		return sslContext.getSocketFactory().createSocket();
	}

}
