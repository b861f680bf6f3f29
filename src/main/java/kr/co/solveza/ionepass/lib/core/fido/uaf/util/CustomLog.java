package kr.co.solveza.ionepass.lib.core.fido.uaf.util;

import android.util.Log;

public class CustomLog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
