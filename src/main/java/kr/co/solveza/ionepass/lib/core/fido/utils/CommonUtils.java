package kr.co.solveza.ionepass.lib.core.fido.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device facts sent in the UAF request/response contexts.
 */
public class CommonUtils {

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getModel(Context context) {
		return Build.MODEL;
	}
}
