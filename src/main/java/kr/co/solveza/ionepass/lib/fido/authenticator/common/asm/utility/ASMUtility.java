/*
 * Static helpers for identifying callers and deriving tokens. One helper hashes the concatenation
 * of key ID, user name, key ID for akmk and password with SHA-256 to produce an access token. The
 * other identifies the calling app by the SHA-1 digest of its first signing certificate. Both
 * return null on failure instead of throwing, after printing the stack trace.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.utility;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.ByteHelper;

public class ASMUtility {

    public ASMUtility() {

    }

    /**
     * The argument order fixes the byte order that is hashed, so swapping any two inputs yields a
     * different 32-byte token. A hashing AuthException leaves the result null.
     */
    public static byte[] generateKHAccessToken (byte[] keyID, byte[] username, byte[] akmkID, byte[] password) {
        byte[] khAccessToken = null;
        byte[] param = ByteHelper.mergeMultipleByteArray(keyID, username, akmkID, password);
        try {
            khAccessToken = CryptoHelper.hashWithSHA256(param);
        } catch (AuthException e) {
            e.printStackTrace();
        }

        return khAccessToken;
    }

    /**
     * Resolves the calling package through getCallingPackage, which Android leaves null unless the
     * activity was started for a result. If application info is found, the first package sharing
     * its uid is used; if the lookup throws NameNotFoundException, the flag switches to the branch
     * that uses the calling package name directly.
     */
    public static byte[] getCallerID(Activity activity) {

        ApplicationInfo applicationInfo;
        String[] pkgs;

        int uid = 0;
        boolean isApkFile = true;

        try {
            applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getCallingPackage(),
                    PackageManager.GET_META_DATA);
            uid = applicationInfo.uid;
            isApkFile = false;
        } catch (PackageManager.NameNotFoundException e) {
            isApkFile = true;
        }

        X509Certificate x509Cert;
        if (!isApkFile) {
            // When several packages share the uid, only the first one returned is used.
            pkgs = activity.getPackageManager().getPackagesForUid(uid);

            if (pkgs == null)
                return null;
            try {

                // Only the first entry of the signatures array is hashed, so additional signers do
                // not affect the ID.
                byte[] certificateBytes = activity.getPackageManager().getPackageInfo(
                        pkgs[0], PackageManager.GET_SIGNATURES).signatures[0].toByteArray();

                InputStream inStream = new ByteArrayInputStream(certificateBytes);
                // The signature bytes are parsed as an X.509 certificate and re-encoded with
                // getEncoded before hashing. The result is a 20-byte SHA-1 digest.
                x509Cert = (X509Certificate) CertificateFactory
                        .getInstance("X509").generateCertificate(inStream);

                MessageDigest md = MessageDigest.getInstance("SHA1");
                byte[] outerSHA1 = md.digest(x509Cert.getEncoded());

                return outerSHA1;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            String callingPackage = activity.getCallingPackage();
            // A null calling package cannot be looked up, so no ID is produced.
            if (callingPackage == null)
                return null;
            try {

                byte[] certificateBytes = activity.getPackageManager().getPackageInfo(
                        callingPackage, PackageManager.GET_SIGNATURES).signatures[0].toByteArray();

                InputStream inStream = new ByteArrayInputStream(certificateBytes);
                x509Cert = (X509Certificate) CertificateFactory
                        .getInstance("X509").generateCertificate(inStream);

                MessageDigest md = MessageDigest.getInstance("SHA1");
                byte[] outerSHA1 = md.digest(x509Cert.getEncoded());

                return outerSHA1;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

}
