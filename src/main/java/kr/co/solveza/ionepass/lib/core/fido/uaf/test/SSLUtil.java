/*
 * Installs process-wide defaults for HttpsURLConnection: a hostname verifier and an SSL socket
 * factory whose single trust manager, miTM, hands each certificate check to the platform's default
 * X509 trust manager. ignoreSsl performs both steps, while trustAllHttpsCertificates installs only
 * the socket factory. Because these are static defaults, they apply to every later connection in
 * the JVM that does not set its own. Checked exceptions are rethrown unchecked through
 * sneakyThrow.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.test;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLUtil {
	/**
	 * Captured at class load, before ignoreSsl replaces the default, so the new verifier reaches
	 * the earlier verifier rather than calling itself.
	 */
	private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	public static void ignoreSsl() {

		HostnameVerifier hv = new HostnameVerifier() {
			@Override
			public boolean verify(String urlHostName, SSLSession session) {
				return DEFAULT_HOSTNAME_VERIFIER.verify(urlHostName, session);
			}
		};
		trustAllHttpsCertificates();
		HttpsURLConnection.setDefaultHostnameVerifier(hv);
	}

	public static void trustAllHttpsCertificates() {
		TrustManager[] trustManagers = new TrustManager[1];
		TrustManager tm = new miTM();
		trustManagers[0] = tm;
		SSLContext sc;
		try {
			// Built from the "SSL" protocol name, with null key managers and a null random source,
			// so the platform defaults are used for both.
			sc = SSLContext.getInstance("SSL");
			sc.init(null, trustManagers, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// rethrows any exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original checked exception propagates
		// unchanged. The RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}

	private static X509TrustManager defaultTrustManager() {
		try {
			// Passing a null KeyStore makes the factory use the platform's default trust material,
			// and the first X509TrustManager found is returned.
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager t : tmf.getTrustManagers()) {
				if (t instanceof X509TrustManager) {
					return (X509TrustManager) t;
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
		// Reached only when the factory offers no X509TrustManager.
		throw new IllegalStateException("No X509TrustManager available");
	}

	public static class miTM implements TrustManager, X509TrustManager {
		/**
		 * Resolved once per miTM instance at construction, so a failure here surfaces when
		 * trustAllHttpsCertificates creates the manager.
		 */
		private final X509TrustManager delegate = defaultTrustManager();

		/**
		 * Reports true or false instead of throwing, and passes the first certificate's key
		 * algorithm (for example "RSA" or "EC") as the auth type. A null or empty chain gives
		 * false.
		 */
		public boolean isServerTrusted(X509Certificate[] certs) {
			if (certs == null || certs.length == 0) {
				return false;
			}
			try {
				delegate.checkServerTrusted(certs, certs[0].getPublicKey().getAlgorithm());
				return true;
			} catch (CertificateException | IllegalArgumentException e) {
				return false;
			}
		}

		public boolean isClientTrusted(X509Certificate[] certs) {
			if (certs == null || certs.length == 0) {
				return false;
			}
			try {
				delegate.checkClientTrusted(certs, certs[0].getPublicKey().getAlgorithm());
				return true;
			} catch (CertificateException | IllegalArgumentException e) {
				return false;
			}
		}

		public void checkServerTrusted(X509Certificate[] certs, String authType) {
			try {
				// A CertificateException from the delegate is rethrown unchecked, so the signature
				// can omit throws while the rejection still reaches the caller.
				delegate.checkServerTrusted(certs, authType);
			} catch (CertificateException e) {
				throw sneakyThrow(e);
			}
		}

		public void checkClientTrusted(X509Certificate[] certs, String authType) {
			try {
				delegate.checkClientTrusted(certs, authType);
			} catch (CertificateException e) {
				throw sneakyThrow(e);
			}
		}

		public X509Certificate[] getAcceptedIssuers() {
			return delegate.getAcceptedIssuers();
		}
	}
}
