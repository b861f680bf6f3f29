/*
 * Sends HTTP requests through one shared Volley RequestQueue and reports each outcome through a
 * ResponseCallback. sendErrorLog is the entry point for shipping an error message, together with
 * device and push details, to a stored log server. getInstance must be called first, because it
 * creates the queue and sets the static context that sendAppLog reads. Failed log posts are
 * retried from inside the response callback, and a static counter shared by every send bounds the
 * number of attempts.
 */
package app.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import common.LogHelper;
import common.PushConfig;

import push.lib.PushManager;

import util.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyLogClient {

	static VolleyLogClient instance;        // 싱글턴을 위한 인스턴스 변수
	static RequestQueue requestQueue;       // 요청명령 관리 변수
	static Context appContext;              // APK 컨텍스트 변수

	/**
	 * Because this counter is static, every pending log send advances the same value. It is reset
	 * to 0 on success or once the limit is reached.
	 */
	static int retryCount;
	final int retryLimit = 2;               // 로그 전송 요청 실패시 재시도 2회

	/**
	 * 싱글턴 방식으로 VolleyLogClient 인스턴스를 가져오기 위한 메소드
	 *
	 * @return instance
	 */
	public static VolleyLogClient getInstance(Context context) {
		// The queue is built once, from the first context passed in, while appContext is replaced
		// on every call. Later calls therefore change the context that sendAppLog uses but not the
		// queue's.
		if (instance == null) {
			instance = new VolleyLogClient();
			requestQueue = Volley.newRequestQueue(context);
		}
		appContext = context;
		return instance;
	}

	static void logVolleyError(VolleyError volleyError) {
		// Check order matters: in Volley, NoConnectionError is a subclass of NetworkError, so it
		// is tested first. Any other VolleyError logs nothing.
		if (volleyError instanceof TimeoutError) {
			LogHelper.e("TimeOutError");
		}
		else if (volleyError instanceof NoConnectionError) {
			LogHelper.e("NoConnectionError");
		}
		else if (volleyError instanceof AuthFailureError) {
			LogHelper.e("AuthFailureError");
		}
		else if (volleyError instanceof ServerError) {
			LogHelper.e("ServerError");
		}
		else if (volleyError instanceof NetworkError) {
			LogHelper.e("NetworkError");
		}
		else if (volleyError instanceof ParseError) {
			LogHelper.e("ParseError");
		}
	}

	/**
	 * Uses the same checks in the same order as logVolleyError but returns the label, so an
	 * unmatched error yields unknown.
	 */
	static String describeVolleyError(VolleyError volleyError) {
		if (volleyError instanceof TimeoutError) {
			return "TimeOutError";
		}
		else if (volleyError instanceof NoConnectionError) {
			return "NoConnectionError";
		}
		else if (volleyError instanceof AuthFailureError) {
			return "AuthFailureError";
		}
		else if (volleyError instanceof ServerError) {
			return "ServerError";
		}
		else if (volleyError instanceof NetworkError) {
			return "NetworkError";
		}
		else if (volleyError instanceof ParseError) {
			return "ParseError";
		}
		return "unknown";
	}

	/**
	 * GET 결과 전송
	 */
	public void requestGET(String url, String params, final ResponseCallback callback) {
		LogHelper.i(url + params);

		// params is appended as given after a ? separator, without encoding. An empty params still
		// leaves a trailing ?.
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url + "?" + params, new com.android.volley.Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogHelper.i(response);
				// GET outcomes are reported only through onResult; onResultObject is never called
				// on this path.
				callback.onResult(true);
			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				logVolleyError(error);
				callback.onResult(false);
			}
		});

		requestQueue.add(stringRequest);
	}

	/**
	 * POST 결과 전송
	 */
	public void requestPOST(String url, final HashMap<String, String> params, final ResponseCallback callback) {
		LogHelper.i(url + params.toString());
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// 성공 데이터가 있다면 callback을 이용해서 boolean 변수를 넣어준다.
				LogHelper.d(response);
				// onResult always fires before onResultObject. On error, the second call receives
				// the describeVolleyError label instead of a response body.
				callback.onResult(true);
                callback.onResultObject(response);
			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// 실패 데이터가 있다면 callback을 이용해서 boolean 변수를 넣어준다.
				logVolleyError(error);
				callback.onResult(false);
                callback.onResultObject(describeVolleyError(error));
			}
		}) {
			@Override
			protected java.util.Map<String, String> getParams() {
				// Volley form-encodes the returned map as the request body.
				return params;
			}
		};

		// POST 요청에 대한 응답이 타임아웃 될 때까지 최대 요청수를 설정한다.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));

		requestQueue.add(stringRequest);
	}

	public void sendErrorLog(String inErrString) {
		sendAppLog(inErrString, 0);
	}

	private void sendAppLog(final String inErrString, int cnt) {
		HashMap<String, String> param = new HashMap<String, String>();  // 서버로 전송할 파라미터 정보를 저장할 해시맵

		String url = "";
		JSONObject logPushInfo = new JSONObject();

		// A JSONException stops filling the object at the failing field, but the finally block
		// still sends whatever was collected.
		try {
			PushConfig mPushConfig = PushManager.getInstance().getPushConfigInfo(appContext);
			Date resultdate = new Date(System.currentTimeMillis());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");

			logPushInfo.put("lib-version", "5.2.0.3, (2022.05.16)");
			logPushInfo.put("deviceid", PushUtils.getDeviceId(appContext));
			logPushInfo.put("cuid", PushManager.getInstance().getPushCuid(appContext));
			logPushInfo.put("psid", PushManager.getInstance().getPushPsid(appContext));
			logPushInfo.put("pushtype", mPushConfig.getPushType());
			logPushInfo.put("policy", mPushConfig.getServerPolicy());
			logPushInfo.put("model", Build.MODEL);
			logPushInfo.put("OS-version", Build.VERSION.SDK_INT);
			logPushInfo.put("time", sdf.format(resultdate).toString());
			logPushInfo.put("retry count :", "" + cnt);
			logPushInfo.put("error", "" + inErrString);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {

			try {
				// If toString(1) fails, the map is sent with no log entry.
				param.put("log", logPushInfo.toString(1));
			} catch (Exception e) {}

			// 서버로 전송
			if (!TextUtils.isEmpty((url = PushUtils.getStringFromStorage("LOG_SERVER_URL", appContext, "")))) {

				requestPOST(url + "putAppLog.ctl", param, new ResponseCallback() {

					@Override
					public void onResult(boolean isResult) {
						if (isResult) {
							retryCount = 0;
						} else {
							// With retryLimit 2, a log gets at most three attempts: failures at
							// counts 0 and 1 resend with counts 1 and 2, and a failure at count 2
							// resets the counter and gives up.
							if (retryCount < retryLimit) {
								try {
									// The 200 ms pause blocks whichever thread delivers the Volley
									// callback before the resend is queued.
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								retryCount++;

								sendAppLog(inErrString, retryCount);

							} else {
								retryCount = 0;
							}
						}
					}

					@Override
					public void onResultObject(String inString) {}
				});

			}
		}

	}
}
