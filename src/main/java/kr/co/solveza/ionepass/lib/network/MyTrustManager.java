package kr.co.solveza.ionepass.lib.network;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * Trust manager of NetworkRequest's https client: the device's trusted CAs decide, for the server
 * named by setServerURL.
 */
public class MyTrustManager implements X509TrustManager {
	private final X509TrustManager system;
	private String serverURL;
	private X509HostnameVerifier hostNameVerifier;

	public MyTrustManager() throws java.security.GeneralSecurityException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		X509TrustManager found = null;
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) found = (X509TrustManager) tm;
		}
		system = found;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public void setHostNameVerifier(X509HostnameVerifier verifier) {
		this.hostNameVerifier = verifier;
	}

	/** An empty key store for the SSLSocketFactory superclass (no client certificate). */
	public KeyStore getKeyStore() {
		try {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null, null);
			return ks;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		system.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (serverURL == null || !serverURL.startsWith("https")) {
			throw new CertificateException("not an https request: " + serverURL);
		}
		system.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return system.getAcceptedIssuers();
	}
}
