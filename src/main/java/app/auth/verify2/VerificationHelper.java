/*
 * Maps signature algorithm names to fixed code strings. It forwards a successful user verification
 * to PinLockGuard so the stored fail count is cleared. It also chooses which activity class
 * performs local user verification, preferring one named in the app's manifest metadata over the
 * built-in default.
 */
package app.auth.verify2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import kr.co.solveza.ionepass.verification.UserVerificationActivity;

public class VerificationHelper {
    /**
     * Matches case-insensitively against twelve fixed names and returns the paired code, or null
     * for any other name. A null argument throws NullPointerException at the first comparison.
     */
    public String getAlgorithmCode(String algoritm) {
        if (algoritm.equalsIgnoreCase("secp256r1_raw_key_raw")) {
            return "0043#0001";
        }
        if (algoritm.equalsIgnoreCase("secp256r1_raw_key_der")) {
            return "0043#0002";
        }
        if (algoritm.equalsIgnoreCase("secp256r1_der_key_raw")) {
            return "0043#0003";
        }
        if (algoritm.equalsIgnoreCase("secp256r1_der_key_der")) {
            return "0043#0004";
        }
        if (algoritm.equalsIgnoreCase("secp256k1_raw_key_raw")) {
            return "0043#0005";
        }
        if (algoritm.equalsIgnoreCase("secp256k1_raw_key_der")) {
            return "0043#0006";
        }
        if (algoritm.equalsIgnoreCase("secp256k1_der_key_raw")) {
            return "0043#0007";
        }
        if (algoritm.equalsIgnoreCase("secp256k1_der_key_der")) {
            return "0043#0008";
        }
        if (algoritm.equalsIgnoreCase("rsassa_raw_key_raw")) {
            return "0043#0009";
        }
        if (algoritm.equalsIgnoreCase("rsassa_raw_key_der")) {
            return "0043#0010";
        }
        if (algoritm.equalsIgnoreCase("rsassa_der_key_raw")) {
            return "0071#0001";
        }
        if (algoritm.equalsIgnoreCase("rsassa_der_key_der")) {
            return "0043#0012";
        }
        return null;
    }

    /**
     * Static entry point that returns whether clearing the fail count succeeded.
     */
    public static boolean onUserVerified(Context context, String customerCd, String userId) {
        return PinLockGuard.onAuthSuccess(context, customerCd, userId);
    }

    /**
     * Reads the UserLocalVerificationActivity meta-data string and loads that class by name. A
     * null context, an absent key, an empty string, a missing meta-data bundle (its
     * NullPointerException is caught) or a class that cannot be loaded all fall through to
     * UserVerificationActivity, because the outer catch swallows every exception.
     */
    public static Class getVerificationActivity(Context context) {
        String s = "";
        try {
            if (context != null) {
                try {
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    s = ai.metaData.getString("UserLocalVerificationActivity");
                } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                }
            }
            if (s != null && !s.isEmpty()) {
                return Class.forName(s);
            }
        } catch (Exception exception) {
        }
        return UserVerificationActivity.class;
    }
}
