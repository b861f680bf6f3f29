package util;

import android.content.Context;

/**
 * The app id of a licensed (non-FCM) set-up comes from the licence file issued with the library.
 * This app ships no licence (its asset config carries project-id), so no app id can be read.
 */
public class LicenseUtil {

	public static String getAppIdFromLicense(Context context) {
		common.LogHelper.e("no push library licence in this app: app id left empty");
		return "";
	}
}
