/*
 * Small helpers shared by the tracker: environment checks, a timestamp comparison and error
 * reporting. dispatchError packs a failure into a JSON object and hands it to HttpPostSendTask.
 * The helpers that catch their own failures report through it and fall back to false or an empty
 * package name instead of throwing.
 */
package app.tracker;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class TrackerCommonHelper {

	/**
	 * The collector both send tasks report to (the SDK named http://collector.example:8888/); this
	 * setting points it at this machine.
	 */
	public static String collectorUrl = "http://127.0.0.1:8888/";

	/**
	 * 플레이 서비스 가용성을 체크
	 */
	public static boolean checkPlayServices(Context context) {
		// A result code of zero is the success code, so any other availability result gives false.
		return com.google.android.gms.common.GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(context) == 0;
	}


	@SuppressLint("SimpleDateFormat")
	public static boolean checkInactiveTime(String beforeTime, String afterTime, int sessionTime) {
		try {
			final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			final Date beforeDate = simpleDateFormat.parse(beforeTime);

			final long beforeTimeMillis = beforeDate.getTime();

			final Date afterDate = simpleDateFormat.parse(afterTime);
			final long afterTimeMillis = afterDate.getTime();

			// Whole seconds, truncated: a gap of 1,801,999 ms gives 1801, which exceeds a
			// sessionTime of 1800 and returns true, while exactly 1800 returns false. Unparseable
			// input or a negative gap also ends in false.
			final long calculTime = (long) ((afterTimeMillis - beforeTimeMillis) / 1000.0); 

			if(calculTime > sessionTime) {
				return true;
			} 
		} catch (Exception e) {
			TrackerCommonHelper.dispatchError("MTrackerCommonHelper.checkInactiveTime", e, null);
		}

		return false;
	}

	public boolean isRunningApplication(Context context, final TrackerManagerHelper managerHelper) {
		try {
			final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			final List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

			// Compares the package of the top task's activity with the app's own; an empty task
			// list makes get(0) throw and the result false.
			final String topActivityName = taskInfo.get(0).topActivity.getPackageName();
			final String packageName = getPackageName(context, managerHelper);

			if(topActivityName.equals(packageName)) {
				return true;
			}
		} catch(Exception e) {
			TrackerCommonHelper.dispatchError("MTrackerCommonHelper.isRunningApplication", e, managerHelper);
		}

		return false;

	}
	
	public static void dispatchError(final String title, final Exception exception, 
			final TrackerManagerHelper managerHelper) {

		final StringBuilder sb = new StringBuilder();
		String _managerInfo = null;

		try {
			String eMsg = null;

			if(exception != null) {
				eMsg =  exception.toString();
			}

			String _ak = null;
			String _dk = null;

			if(managerHelper != null) {
				_ak = managerHelper.getAk();
				_dk = managerHelper.getDk();
				_managerInfo = managerHelper.toString();
			}

			final JSONObject paramObject = new JSONObject();

			// HttpPostSendTask takes "ec" out and sends it in the query string; JSONObject.put
			// with a null value removes the key, so ak, dk and errorMsg are left out when null.
			paramObject.put("ec", "9");
			paramObject.put("errorCode", title);
			paramObject.put("ak", _ak);
			paramObject.put("dk", _dk);
			paramObject.put("errorMsg", eMsg);


			new HttpPostSendTask().execute(paramObject);
			
			sb.append(title).append(" ").append(eMsg).append(" ").append(_managerInfo);

		} catch (Exception e) {
			sb.append(title).append(" ").append(e.toString()).append(" ").append(_managerInfo);
		} 
	}
	
	public String getPackageName(final Context context, final TrackerManagerHelper managerHelper) {
		String pkgName = "";
		
		try {
			final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			pkgName = info.packageName;
			
		} catch ( Exception e ) {
			dispatchError("MTrackerCommonHelper.isRunningApplication", e, managerHelper);
		}
		
		return pkgName;
	}
}
