package common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

/**
 * Tagged logging of the push library: switched on by the config's log tags, optionally copied to
 * a file in the app's files directory.
 */
public class LogConfig {
	public static final int ALL = Log.VERBOSE;
	public static boolean mDebugOn = false;
	static String useLogging = "";
	static File logFile = null;

	public static void setDebugOn(boolean on) {
		mDebugOn = on;
	}

	public static void setUseLogging(String use, Context context) {
		useLogging = use;
	}

	public static void setUseFileLogging(Context context, String use, boolean on) {
		logFile = on && context != null ? new File(context.getFilesDir(), "push_library.log") : null;
	}

	public static void setUseFileLogDisable() {
		logFile = null;
	}

	static void write(int priority, String tag, String msg) {
		if (mDebugOn || priority >= LogHelper.setLevel) {
			Log.println(priority, tag, String.valueOf(msg));
		}
		File file = logFile;
		if (file != null) {
			try (FileWriter out = new FileWriter(file, true)) {
				out.write(System.currentTimeMillis() + " " + tag + ": " + msg + "\n");
			} catch (Exception e) {
				Log.w(tag, "file log: " + e);
			}
		}
	}

	public static void d(String tag, String msg) { write(Log.DEBUG, tag, msg); }

	public static void e(String tag, String msg) { write(Log.ERROR, tag, msg); }

	public static void i(String tag, String msg) { write(Log.INFO, tag, msg); }

	public static void v(String tag, String msg) { write(Log.VERBOSE, tag, msg); }
}
