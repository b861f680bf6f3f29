package common;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Untagged logging of the push library (tag "PushLib"); setLevel is the lowest priority written
 * when debug logging is off.
 */
public class LogHelper {
	static final String TAG = "PushLib";
	public static int setLevel = Log.INFO;

	public static void i(String msg) { LogConfig.write(Log.INFO, TAG, msg); }

	public static void d(String msg) { LogConfig.write(Log.DEBUG, TAG, msg); }

	public static void e(String msg) { LogConfig.write(Log.ERROR, TAG, msg); }

	public static void v(String msg) { LogConfig.write(Log.VERBOSE, TAG, msg); }

	public static void w(String msg) { LogConfig.write(Log.WARN, TAG, msg); }

	/** Logs the stack trace of e and returns it, for the error-log upload. */
	public static String getTraceLog(Exception e) {
		StringWriter out = new StringWriter();
		e.printStackTrace(new PrintWriter(out));
		String trace = out.toString();
		LogConfig.write(Log.ERROR, TAG, trace);
		return trace;
	}

	/** Logs msg and returns it with the calling method, for the error-log upload. */
	public static String getLog(String msg) {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		String where = stack.length > 1 ? stack[1].getClassName() + "." + stack[1].getMethodName() + ": " : "";
		LogConfig.write(Log.ERROR, TAG, where + msg);
		return where + msg;
	}
}
