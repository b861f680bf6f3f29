package common;

/**
 * Tunable timings of the push library; the asset config's upns tags overwrite them.
 */
public class PushConstants {
	public static int KEEP_ALIVE_INTERVAL = 60000;
	public static long RETRY_INTERVAL_CNT1 = 10000L;
	public static long RETRY_INTERVAL_CNT2 = 30000L;
	public static long RETRY_INTERVAL_CNT3 = 60000L;
	public static int REALLOCATE_INTERVAL_CNT1 = 10000;
	public static int REALLOCATE_INTERVAL_CNT2 = 30000;
	public static int REALLOCATE_INTERVAL_CNT3 = 60000;
	public static long REGISTER_DELAY = 3000L;
	public static String MAX_ATTEMPTS = "3";
	public static String GCM_SENDER_ID = "";
}
