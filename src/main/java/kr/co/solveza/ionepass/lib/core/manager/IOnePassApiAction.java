/*
 * Sends POST requests to the authentication server's FIDO and push-notification endpoints and
 * turns their JSON replies into model objects for a typed listener. Each call* method builds a
 * payload and hands it to call or callJson, which forward to request or requestJson. Those two run
 * the POST on an AsyncTask and deliver the raw body, or null on any failure, back on the main
 * thread. The call* callbacks treat return code "0000" as success, map other codes through
 * AuthUtils, and report "9999" when there is no usable body. Every request overwrites the static
 * serverURL, httpClient and sslContext, and serverURL must be set before createHttpsClient because
 * makeSSLFactory reads it.
 */
package kr.co.solveza.ionepass.lib.core.manager;

import app.auth.util.AuthUtils;
import app.auth.util.UniqueIdGenerator;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URI;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Random;

import javax.net.ssl.SSLContext;

import kr.co.solveza.ionepass.lib.R;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.CustomLog;
import kr.co.solveza.ionepass.lib.core.listener.NetworkFidoApiListener;
import kr.co.solveza.ionepass.lib.core.model.FidoAuth;
import kr.co.solveza.ionepass.lib.core.model.FidoForceDereg;
import kr.co.solveza.ionepass.lib.core.model.FidoIssueCode;
import kr.co.solveza.ionepass.lib.core.model.FidoResultData;
import kr.co.solveza.ionepass.lib.core.model.FidoStatus;
import kr.co.solveza.ionepass.lib.fido.authenticator.config.IOnePassSecretLib;
import com.google.gson.Gson;
import kr.co.solveza.ionepass.lib.network.MyTrustManager;
import kr.co.solveza.ionepass.lib.network.SSLFactory;
import org.bouncycastle.util.encoders.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 인증 서버 API 액션 
 */
public class IOnePassApiAction {
	
	public static final String TAG = "IOnePassApiLib::";
	
	/**
	 * These paths are concatenated directly onto the serverURL argument, so a base URL ending in a
	 * slash would produce a double slash.
	 */
	public static final String IOP_FIDO_API_USER_STATUS = "/rpserver/webapi/FIDO/UserStatus";
	public static final String IOP_FIDO_API_TID = "/rpserver/webapi/FIDO/FindTid";
	public static final String IOP_FIDO_API_FORCE_DEREG = "/rpserver/webapi/FIDO/ForceDereg";
	public static final String IOP_FIDO_API_ISSUECODE = "/rpserver/webapi/FIDO/IssueCode";
	
	/**
	 * The push endpoint is the only one sent through callJson, with a plain application/json body
	 * instead of application/rp+json.
	 */
	public static final String IOP_FIDO_API_PUSH_AUTH = "/extapi/fido/v1/push_notification";
	
	
	public static final String FIDO_USER_STATUS_NOTREG = "0";
	public static final String FIDO_USER_STATUS_REG = "1";
	
	
    /**
     * Shared last-write-wins state: request and requestJson overwrite httpClient and serverURL
     * from their worker threads, and makeSSLFactory overwrites sslContext, so with overlapping
     * requests these hold whichever ran last. The serverURL parameter of the call* methods shadows
     * this field; the field only ever holds a full endpoint URL.
     */
    public static HttpClient httpClient;
    public static String serverURL;
    public static SSLContext sslContext;
	
	/**
	 * 공통 콜백 인터페이스.
	 *
	 */
	public interface NetworkFidoApiRequestListener {
		/**
		 * 데이터 콜백.
		 * 
		 * @param dataString
		 */
		void resultData(String dataString);
	}
	
	/**
	 * 사용자 상태 조회 데이터 호출.
	 * 
	 * @param context
	 * @param serverURL 서버 주소.
	 * @param userName 사용자 ID.
	 * @param listener 콜백 데이터.
	 */
	public static void callFindStatus(final Context context, String serverURL, String userName, final NetworkFidoApiListener<FidoStatus> listener) {
		// The user name is sent as Base64 of its platform-default-charset bytes; Base64 output
		// contains no quote or backslash, so it can be spliced into the JSON without escaping.
		String callUrl = serverURL+IOP_FIDO_API_USER_STATUS;
		String jsonParam = "{\"userName\":\""+Base64.toBase64String(userName.getBytes())+"\"}";
		
		// Every caller in this file passes 0 as the progress message id, so no dialog is shown,
		// and resultData below runs on the main thread.
		call(context, callUrl, jsonParam, new NetworkFidoApiRequestListener() {
			
			@Override
			public void resultData(String dataString) {
				// A null body is what request delivers after any failure; an empty body is treated
				// the same way and falls through to the 9999 error.
				if(dataString!=null && !dataString.isEmpty()) {
					try {
						Gson gson = new Gson();
						FidoStatus fidoStatus = gson.fromJson(dataString, FidoStatus.class);
						// set() is invoked on the parsed object before its return code is read;
						// callFindTid and callForceDereg skip this step.
						fidoStatus.set();
						
						// "0000" is the only success code; putting the literal first means a null
						// return code goes to the error branch instead of throwing.
						if("0000".equals(fidoStatus.getReturnCode())) {
							listener.success(fidoStatus);
							return;
						} else {
							// A non-success code is turned into a message and then a detailed
							// message by AuthUtils, while the listener receives the server code
							// unchanged.
							String errorMsg = AuthUtils.getErrorMessage(fidoStatus.getReturnCode());
							String message = AuthUtils.getErrorDetail(fidoStatus.getReturnCode(), errorMsg);
							
							listener.error(fidoStatus.getReturnCode(), message);
							return;
						}
					} catch (Exception e) {
						// Parse failures, such as a non-JSON body, are only logged and then fall
						// through to the generic error. An exception thrown inside the listener's
						// own success or error callback is also caught here and followed by a
						// second, 9999 error call.
						Log.e(IOnePassApiAction.TAG, e.getMessage());
					}
				} 
				
				// This is the single fallback for every path that did not return early: code 9999
				// with the default network error text.
				listener.error("9999", context.getString(R.string.network_error_mgs_default));
			}
		}, 0);
		
	}
	
	/** 
	 * 사용자별 TID값 조회 
	 */
	public static void callFindTid(final Context context, String serverURL, String userName, final NetworkFidoApiListener<FidoResultData> listener) {
		// Uses the same Base64 payload and response handling as callFindStatus, parsed as
		// FidoResultData with no set() call.
		String callUrl = serverURL+IOP_FIDO_API_TID;
		String jsonParam = "{\"userName\":\""+Base64.toBase64String(userName.getBytes())+"\"}";
		
		call(context, callUrl, jsonParam, new NetworkFidoApiRequestListener() {
			
			@Override
			public void resultData(String dataString) {
				if(dataString!=null && !dataString.isEmpty()) {
					try {
						Gson gson = new Gson();
						FidoResultData fidoResultData = gson.fromJson(dataString, FidoResultData.class);
						
						if("0000".equals(fidoResultData.getReturnCode())) {
							listener.success(fidoResultData);
							return;
						} else {
							String errorMsg = AuthUtils.getErrorMessage(fidoResultData.getReturnCode());
							String message = AuthUtils.getErrorDetail(fidoResultData.getReturnCode(), errorMsg);
							
							listener.error(fidoResultData.getReturnCode(), message);
							return;
						}
					} catch (Exception e) {
						Log.e(IOnePassApiAction.TAG, e.getMessage());
					}
				} 
				listener.error("9999", context.getString(R.string.network_error_mgs_default));
			}
		}, 0);
	}
	
	/** 서버에 등록된 인증정보 강제 삭제 
	 * @param context
	 * @param serverURL
	 * @param userName
	 * @param listener 콜백 데이터
	 */
	public static void callForceDereg(final Context context, String serverURL, String userName, final NetworkFidoApiListener<FidoForceDereg> listener) {
		// Uses the same payload and handling pattern as callFindStatus against the ForceDereg
		// endpoint, parsed as FidoForceDereg with no set() call.
		String callUrl = serverURL+IOP_FIDO_API_FORCE_DEREG;
		String jsonParam = "{\"userName\":\""+Base64.toBase64String(userName.getBytes())+"\"}";
		
		call(context, callUrl, jsonParam, new NetworkFidoApiRequestListener() {
			
			@Override
			public void resultData(String dataString) {
				if(dataString!=null && !dataString.isEmpty()) {
					try {
						Gson gson = new Gson();
						FidoForceDereg fidoForceDereg = gson.fromJson(dataString, FidoForceDereg.class);
						
						if("0000".equals(fidoForceDereg.getReturnCode())) {
							listener.success(fidoForceDereg);
							return;
						} else {
							String errorMsg = AuthUtils.getErrorMessage(fidoForceDereg.getReturnCode());
							String message = AuthUtils.getErrorDetail(fidoForceDereg.getReturnCode(), errorMsg);
							
							listener.error(fidoForceDereg.getReturnCode(), message);
							return;
						}
					} catch (Exception e) {
						Log.e(IOnePassApiAction.TAG, e.getMessage());
					}
				} 
				listener.error("9999", context.getString(R.string.network_error_mgs_default));
			}
		}, 0);
	}
	
	
	/** 코드 발급 요청 
	 * @param context
	 * @param serverURL
	 * @param userName
	 * @param listener 콜백 데이터
	 */
	public static void callIssueCode(final Context context, String serverURL, String userName, final NetworkFidoApiListener<FidoIssueCode> listener) {
		String callUrl = serverURL+IOP_FIDO_API_ISSUECODE;
		String jsonParam = "{\"userName\":\""+Base64.toBase64String(userName.getBytes())+"\"}";
		
		call(context, callUrl, jsonParam, new NetworkFidoApiRequestListener() {
			
			@Override
			public void resultData(String dataString) {
				if(dataString!=null && !dataString.isEmpty()) {
					try {
						Gson gson = new Gson();
						FidoIssueCode fidoIssueCode = gson.fromJson(dataString, FidoIssueCode.class);
						// As in callFindStatus, set() is applied before the return code check.
						fidoIssueCode.set();
						
						if("0000".equals(fidoIssueCode.getReturnCode())) {
							listener.success(fidoIssueCode);
							return;
						} else {
							String errorMsg = AuthUtils.getErrorMessage(fidoIssueCode.getReturnCode());
							String message = AuthUtils.getErrorDetail(fidoIssueCode.getReturnCode(), errorMsg);
							
							listener.error(fidoIssueCode.getReturnCode(), message);
							return;
						}
					} catch (Exception e) {
						Log.e(IOnePassApiAction.TAG, e.getMessage());
					}
				} 
				listener.error("9999", context.getString(R.string.network_error_mgs_default));
			}
		}, 0);
	}
	
	/**
	 * Unlike the other calls, the user name goes in as JSON-escaped plain text, in both userno and
	 * auth_request.user_id, rather than Base64.
	 */
	public static void callPushAuth(final Context context, String serverURL, String userName, String customerCode, String customerName, 
			String title, String msg, String serviceName, final NetworkFidoApiListener<FidoAuth> listener) {
		String callUrl = serverURL+IOP_FIDO_API_PUSH_AUTH;
		
        // A new transaction id is generated on every call and only placed in the request body;
        // this method gives the caller no direct access to it.
        String tid = UniqueIdGenerator.generateId();
        // 요청 만료 시각 (현재 + 10분)
        long timeoutLong = System.currentTimeMillis() + (1000*60*10);
		
        
		// 사용자에게 전송될 MSG, 인증 요청 서비스코드, 서비스명 정보 수신
		StringBuffer sb = new StringBuffer();
		// The body is built by hand with CRLF line breaks; every string field passes through
		// escapeJson, while tid and the numeric timeout are inserted as is. For example, a current
		// time of 1,000,000 ms gives a timeout of 1,600,000, since 10 × 60 × 1000 = 600,000 ms is
		// added.
		sb.append("{\r\n");
		sb.append("\t\"type\" : \"AUTH\",\r\n");
		sb.append("\t\"pushYn\" : \"Y\",\r\n");
		sb.append("\t\"userno\" : \"").append(escapeJson(userName)).append("\",\r\n"); 
		sb.append("\t\"tid\" : \"").append(tid).append("\",\r\n");
		sb.append("\t\"timeout\" : ").append(timeoutLong).append(",\r\n");
		sb.append("\t\"title\" : \"" + escapeJson(title) + "\",\r\n");
		sb.append("\t\"msg\" : \"" + escapeJson(msg) + "\",\r\n");
		sb.append("\t\"auth_request\" : {\r\n");
		sb.append("\t\t\"user_id\" : \"").append(escapeJson(userName)).append("\",\r\n");
		sb.append("\t\t\"customer_code\" : \""+escapeJson(customerCode)+"\",\r\n");
		sb.append("\t\t\"customer_name\" : \""+escapeJson(customerName)+"\",\r\n");
		sb.append("\t\t\"service_name\" : \""+escapeJson(serviceName)+"\"\r\n");
		sb.append("\t}\r\n");
		sb.append("}");
		
		// callJson routes to requestJson, which sends application/json in Content-Type and Accept.
		callJson(context, callUrl, sb.toString(), new NetworkFidoApiRequestListener() {
			
			@Override
			public void resultData(String dataString) {
				if(dataString!=null && !dataString.isEmpty()) {
					try {
						Gson gson = new Gson();
						FidoAuth fidoAuth = gson.fromJson(dataString, FidoAuth.class);  // kr.co.solveza.ionepass.lib.core.model.FidoAuth
						
						if("0000".equals(fidoAuth.getReturnCode())) {
							// 성공 데이터 전체를 던져줌
							listener.success(fidoAuth);
							return;
						} else {
							// 에러코드별 멘트 리턴되도록 설정
							String errorMsg = AuthUtils.getErrorMessage(fidoAuth.getReturnCode());
							String message = AuthUtils.getErrorDetail(fidoAuth.getReturnCode(), errorMsg);
							
							listener.error(fidoAuth.getReturnCode(), message);
							return;
						}
					} catch (Exception e) {
						Log.e(IOnePassApiAction.TAG, e.getMessage());
					}
				} 
				listener.error("9999", context.getString(R.string.network_error_mgs_default));
			}
        }, 0);
	}

	/**
	 * JSON 문자열 값 이스케이프.
	 * 
	 * @param value 원본 값. null이면 "null".
	 * @return 따옴표 안에 넣을 수 있는 문자열.
	 */
	private static String escapeJson(String value) {
		// String.valueOf turns null into the text null, so a missing value is sent as the quoted
		// string "null", not as a JSON null.
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// Only quote and backslash get a backslash prefix; for example, a"b becomes a\"b.
			if (ch == '"' || ch == '\\') {
				escaped.append('\\').append(ch);
			} else if (ch < 0x20) {
				escaped.append(String.format("\\u%04x", (int) ch));
			} else {
				escaped.append(ch);
			}
		}
		return escaped.toString();
	}
	
	/**
	 * API call.
	 * 
	 * @param callUrl 
	 * @param jsonString json 파라미터 스트링.
	 * @param listener 콜백 데이터.
	 */
	public static void call(final Context context, String callUrl, String jsonString, final NetworkFidoApiRequestListener listener, int progreesMsgId) {
		// The inner listener only forwards the body, so call behaves like request with its
		// arguments reordered.
		request(callUrl, jsonString, new NetworkFidoApiRequestListener() {
		
			@Override
			public void resultData(String dataString) {
				listener.resultData(dataString);
				return;
			}
		}, progreesMsgId, context);
	}
	
	/**
	 * API call.
	 * 
	 * @param callUrl 
	 * @param jsonString json 파라미터 스트링. JSON Content-type
	 * @param listener 콜백 데이터.
	 */
	public static void callJson(final Context context, String callUrl, String jsonString, final NetworkFidoApiRequestListener listener, int progreesMsgId) {
		// This is the same wrapper as call, but it routes to requestJson.
		requestJson(callUrl, jsonString, new NetworkFidoApiRequestListener() {
		
			@Override
			public void resultData(String dataString) {
				listener.resultData(dataString);
				return;
			}
		}, progreesMsgId, context);
	}
	
	/**
	 * 서버 통신
	 * 
	 * @param url 서버 주소.
	 * @param payload reqeust 파라미터.
	 * @param listener 콜백 데이터.
	 * @param progressMsgId progress 메시지ID.
	 */
	public static void request(final String url, final String payload, final NetworkFidoApiRequestListener listener, final int progressMsgId, final Context context) {
		// With AsyncTask, onPreExecute and onPostExecute run on the main thread and doInBackground
		// on a worker thread. This method therefore has to be called from the main thread and
		// returns before any response arrives.
		new AsyncTask<String, Void, String>() {
			private ProgressDialog progressDialog = null;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				//progress message
				if(progressMsgId != 0) {
					// A dialog is created only for a nonzero message resource id; 0 means run
					// silently.
					progressDialog = new ProgressDialog(context);
					progressDialog.setIndeterminate(true);
					progressDialog.setMessage(context.getString(progressMsgId));
					progressDialog.show();					
				}
				
			}
			@Override
			protected String doInBackground(String... params) {
				
				String responseString;
				HttpClient client = null;
				try {
					
					// The URL arrives through execute(url) below, so params[0] is the url
					// argument.
					String requestUrl = params[0];
					CustomLog.d(TAG, "request.api url : "+requestUrl);
					CustomLog.d(TAG, "request.api payload : "+payload);
					
					// This must run before createHttpsClient, because makeSSLFactory passes this
					// static value to the trust manager.
					serverURL = requestUrl;
			        client = IOnePassApiAction.createHttpsClient();
			        // The client is published statically, but the finally block shuts down its
			        // connection manager, so the stored client can no longer be used once this
			        // task ends.
			        IOnePassApiAction.httpClient = client;
			        
			        URI url = new URI(requestUrl);
			        
			        HttpPost httpPost = new HttpPost();
			        // The rp+json media type is used for the rpserver endpoints; requestJson
			        // differs from this method only in sending application/json.
			        httpPost.setHeader("Content-Type", "application/rp+json; charset=utf-8");
					httpPost.setHeader("Accept", "application/rp+json; charset=utf-8");
			        httpPost.setURI(url);
			        httpPost.setHeader("User-Agent", "ionepass-cloud-android");
			        httpPost.setEntity(new StringEntity(payload, "UTF-8"));
					HttpResponse response = null;
					response = client.execute(httpPost);
					// The body is read whatever the HTTP status, so only exceptions produce null;
					// the caller then reports that null as 9999.
					responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
					CustomLog.d(TAG, "api responseString : "+responseString);
					
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, from a malformed URI to I/O errors, is reduced to a null
					// result, and its cause is only printed.
					responseString = null;
				} finally {
					if (client != null) {
						// The connection manager is released on every path, whether the request
						// succeeded or failed.
						client.getConnectionManager().shutdown();
					}
				}
				
				return responseString;
			}
			@Override
			protected void onPostExecute(String result) {
				
				// The dialog is dismissed before the callback, so the listener never runs with it
				// still showing.
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				listener.resultData(result);
			}
	        
		}.execute(url);
		
	}
	
	/**
	 * 서버 통신. JSON
	 * 
	 * @param url 서버 주소.
	 * @param payload reqeust 파라미터.
	 * @param listener 콜백 데이터.
	 * @param progressMsgId progress 메시지ID.
	 */
	public static void requestJson(final String url, final String payload, final NetworkFidoApiRequestListener listener, final int progressMsgId, final Context context) {
		// Same flow as request, including the static-field writes and the shutdown; only the
		// Content-Type and Accept media type differs.
		new AsyncTask<String, Void, String>() {
			private ProgressDialog progressDialog = null;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				//progress message
				if(progressMsgId != 0) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setIndeterminate(true);
					progressDialog.setMessage(context.getString(progressMsgId));
					progressDialog.show();					
				}
				
			}
			@Override
			protected String doInBackground(String... params) {
				
				String responseString;
				HttpClient client = null;
				try {
					
					String requestUrl = params[0];
					CustomLog.d(TAG, "request.api url : "+requestUrl);
					CustomLog.d(TAG, "request.api payload : "+payload);
					
					// As in request, serverURL has to be set before the client is built, because
					// the trust manager reads it.
					serverURL = requestUrl;
			        client = IOnePassApiAction.createHttpsClient();
			        IOnePassApiAction.httpClient = client;
			        
			        URI url = new URI(requestUrl);
			        
			        HttpPost httpPost = new HttpPost();
			        httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
					httpPost.setHeader("Accept", "application/json; charset=utf-8");
			        httpPost.setURI(url);
			        httpPost.setHeader("User-Agent", "ionepass-cloud-android");
			        httpPost.setEntity(new StringEntity(payload, "UTF-8"));
					HttpResponse response = null;
					response = client.execute(httpPost);
					responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
					CustomLog.d(TAG, "api responseString : "+responseString);
					
				} catch (Exception e) {
					e.printStackTrace();
					responseString = null;
				} finally {
					if (client != null) {
						client.getConnectionManager().shutdown();
					}
				}
				
				return responseString;
			}
			@Override
			protected void onPostExecute(String result) {
				
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				listener.resultData(result);
			}
	        
		}.execute(url);
	}
	
    /**
     * Builds a pooled HTTP/1.1 client with a UTF-8 content charset, plain sockets on port 80 and
     * the custom SSL factory on port 443. Any exception during setup falls back to a
     * DefaultHttpClient with default settings.
     */
    public static HttpClient createHttpsClient() {
        SSLSocketFactory factory;
        try {
            // makeSSLFactory returns null when it fails, so factory may be null here.
            factory = (SSLSocketFactory)makeSSLFactory();
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", factory, 443));

            // Each request builds its own client and shuts its manager down afterwards, so
            // connections are not reused across requests.
            ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

            return new DefaultHttpClient(cm, params);
        } catch (Exception e) {
            e.printStackTrace();
            return new DefaultHttpClient();
        }
    }
	
    /**
     * Configures a MyTrustManager with the current static serverURL and the browser-compatible
     * host name verifier, wraps it in SSLFactory, and records the resulting SSLContext in
     * sslContext. On any exception it returns null and leaves sslContext as it was.
     */
    public static SSLSocketFactory makeSSLFactory() {
        try {
        	MyTrustManager trustManager = new MyTrustManager();
			trustManager.setServerURL(serverURL);
			trustManager.setHostNameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            SSLFactory factory = new SSLFactory(trustManager);

            sslContext = factory.getSSLContext();
            return factory;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
	
	/**
	 * Returns the SHA-256 of readerID, cardID and the cloud API key, concatenated in that order
	 * with no separator, as 64 uppercase hex characters. A null argument is concatenated as the
	 * text null, and any exception yields an empty string.
	 */
	public static String checkSum(String readerID, String cardID) {
		String value = "";
		try {
			
			String data = "" +
					readerID +
					cardID +
					IOnePassSecretLib.getCloudApiKey();
			
			String input = data;
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(input.getBytes("UTF-8"));
			byte byteData[] = md.digest();
			StringBuffer sb = new StringBuffer();
			for(int i=0; i<byteData.length; i++){
				// Masking with 0xff removes sign extension: a byte of -1 would print as ffffffff
				// without the mask and as ff with it. A one-digit result is zero-padded, so byte
				// 0x0A becomes 0A after padding and upper-casing, which keeps exactly two
				// characters per byte.
				String hex = Integer.toHexString(0xff&byteData[i]);
				if(hex.length() == 1)
					sb.append('0');
				sb.append(hex);
			}
			String strOutput = sb.toString().toUpperCase();
			
			value = strOutput;
		} catch (Exception e) {
			value = "";
		}
		
		return value;
	}
	
	
	/**
	 * 난수 생성기(숫자)
	 * @param len - 난수 생성 길이
	 * @param dupCd - 난수 중복 허용 유형 (1:허용 , 2:비허용)
	 * @return
	 */
	public static String numberGen(int len, int dupCd) {
		// Each draw is a SecureRandom digit from 0 to 9.
		Random rand = new SecureRandom();
		String numStr = "";

		// With dupCd 1 the result has exactly len digits that may repeat; for example, len 4 could
		// give 3303. With dupCd 2, a digit already present is rejected and i is stepped back so
		// the same slot is drawn again, which keeps the digits distinct. Any other dupCd, or a len
		// of 0 or less, returns an empty string.
		for (int i = 0; i < len; i++) {

			String ran = Integer.toString(rand.nextInt(10));

			// 중복 허용시 numStr에 append
			if (dupCd == 1) {
				numStr += ran.toString();

			} else if (dupCd == 2) {

				// 중복을 허용하지 않을시 중복된 값이 있는지 검사한다
				if (!numStr.contains(ran.toString())) {
					numStr += ran.toString();
				} else {
					// 중복된 경우 i를 하나 감소 시킨다
					i -= 1;
				}
			}
		}
		return numStr;
	}
	
    
}
