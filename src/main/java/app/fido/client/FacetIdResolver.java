/*
 * Works out the calling app's facet ID and checks a requested app ID against it. The facet ID is
 * "android:apk-key-hash:" followed by the unpadded Base64 SHA-1 of the first signing certificate
 * of the first package that shares the caller's UID. resolveAppId computes that facet ID first and
 * then accepts, replaces or rejects the supplied app ID. Failures are reported as UAFException
 * status codes.
 */
package app.fido.client;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import app.fido.log.FidoLogger;
import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.UAFException;

public class FacetIdResolver {

	/**
	 * An empty or null app ID resolves to the facet ID, as does one equal to it ignoring case; any
	 * app ID containing "https" is returned unchanged without matching.
	 */
	public static String resolveAppId(Activity activity, String inputAppId) throws UAFException, PackageManager.NameNotFoundException {
		String appId = inputAppId;

		String facetId = getFacetId(activity);

		FidoLogger.logTagged(FacetIdResolver.class, "getAppID := " + appId);
		FidoLogger.logTagged(FacetIdResolver.class, "getFacetID := " + facetId);

		FidoLogger.logPlain("AppID : " + appId);
		FidoLogger.logPlain("FacetID : " + facetId);

		// A facet ID that could not be computed is rejected with status 255 before any comparison.
		if( facetId == null )
			throw new UAFException( 255 );


		// AppID를 사용자가 지정한 경우와 그렇지 않은 경우
		// 1. 사용자가 지정하지 않은 경우 => 사용자가 제공한 instance-facet-id를 그대로 사용
		// 2. 사용자가 지정한 경우
		if( appId == null || appId.length() == 0 ) {
			FidoLogger.logTagged(FacetIdResolver.class, "in case that appid is null");
			FidoLogger.logPlain("appid is null");
			return facetId;
		} else if(appId.contains("https") || !facetId.equalsIgnoreCase(appId)) {
			if( appId.contains("https") ) {
				FidoLogger.logTagged(FacetIdResolver.class, "in case that appid is url");
				return appId;
			}
			if( appId.contains("http") ) {
				throw new UAFException( 2 );
			}
			throw new UAFException( 7 );
		} else {
			FidoLogger.logTagged(FacetIdResolver.class, "in case that appid is facetid");
			return facetId;
		}
	}

	/**
	 * A NameNotFoundException from the first lookup of the calling package propagates to the
	 * caller, while failures inside the try below are printed and turn into null.
	 */
	public static String getFacetId(Activity activity) throws PackageManager.NameNotFoundException {
		int uid;
		uid = activity.getPackageManager().getApplicationInfo(activity.getCallingPackage(),
				PackageManager.GET_META_DATA).uid;

		final String[] appNames = activity.getPackageManager().getPackagesForUid(uid);

		if (appNames == null) {
			FidoLogger.logTagged(FacetIdResolver.class, "packageNames is null");
			return null;
		}

		FidoLogger.logTagged(FacetIdResolver.class, "packageNames is " + appNames[0]);

		try {
			Signature[] sigs;

			sigs = activity.getPackageManager().getPackageInfo(appNames[0],
					PackageManager.GET_SIGNATURES).signatures;

			// Only the first signature is used; its bytes are parsed as an X.509 certificate and
			// re-encoded before hashing.
			final byte[] publicKey = sigs[0].toByteArray();

			final ByteArrayInputStream rcvInputStream = new ByteArrayInputStream(publicKey);
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
			X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(rcvInputStream);

			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] publicKeyByte = md.digest(x509Certificate.getEncoded());

			// SHA-1 gives 20 bytes, which Base64 writes as 27 characters once the single '=' pad
			// is dropped, and NO_WRAP keeps them on one line.
			return "android:apk-key-hash:" + Base64.encodeToString(publicKeyByte,
					Base64.NO_PADDING | Base64.NO_WRAP);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		FidoLogger.logTagged(FacetIdResolver.class, "facetID  is null");
		return null;
	}
}
