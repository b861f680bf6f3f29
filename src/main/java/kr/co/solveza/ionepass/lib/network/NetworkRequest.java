/*
 * Sends HTTP GET, form POST and raw-body POST requests on background AsyncTask threads, and
 * reports each outcome to a NetworkListener through a NetworkResult. Every request first stores
 * its URL in the static serverURL and then builds a fresh client with createHttpsClient. That
 * calls makeSSLFactory, which hands serverURL to the trust manager and saves the factory's
 * SSLContext in the static sslContext. requestUaf later reads that context through getServerCert
 * to get channel-binding bytes for RPClientHelper. Each new client overwrites these static fields,
 * so getServerCert always reads the context of the most recently built client.
 */
package kr.co.solveza.ionepass.lib.network;

import android.annotation.TargetApi;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSessionContext;
import javax.security.cert.CertificateEncodingException;

import kr.co.solveza.ionepass.lib.core.fido.message.RPClientHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.RegistrationResponse;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.CustomLog;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * NetworkRequest Class for UI Work
 *
 */
public class NetworkRequest {

	public static final String TAG = "NetworkRequest";
	/**
	 * Replaced with a new client at the start of every requestGet, requestPost and requestUaf
	 * call; responseFacets uses its own local client instead.
	 */
	public static HttpClient httpClient = null;
	/**
	 * Set by makeSSLFactory each time a client is built and read by getServerCert; it stays null
	 * until a factory has been built successfully.
	 */
	public static SSLContext sslContext = null;
    /**
     * Written with the target URL before each client is built, so makeSSLFactory can pass it to
     * the trust manager; responseFacets sets it once to the first URL and not to redirect targets.
     */
    public static String serverURL = null;


	/**
	 * default https client
	 */
	public static HttpClient createHttpsClient(){
		// Builds a DefaultHttpClient over a thread-safe connection manager, with plain sockets on
		// port 80 for http and the custom SSLFactory on 443 for https, using HTTP/1.1 and UTF-8
		// content. If any step throws, the catch returns a plain DefaultHttpClient without the
		// custom factory, so callers never get null.
		HttpClient client = null;
		try{
			// As a side effect this also stores the new SSLContext in sslContext, which
			// getServerCert depends on.
			SSLFactory factory = (SSLFactory) makeSSLFactory();
			final BasicHttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			final SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", factory, 443));

			final ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

			// The four 5*1000 values set below are milliseconds, so connecting, reading, waiting
			// for a pooled connection and the head-body wait each give up after 5 seconds.
			// Expect-continue is off, so bodies are sent without waiting for a 100 response.
			client = new DefaultHttpClient(ccm, params);

			((AbstractHttpClient) client).getParams().setParameter("http.protocol.expect-continue", Boolean.FALSE);
			((AbstractHttpClient) client).getParams().setParameter("http.connection.timeout", 5*1000);
			((AbstractHttpClient) client).getParams().setParameter("http.socket.timeout", 5*1000);
			((AbstractHttpClient) client).getParams().setParameter("http.connection-manager.timeout", 5*1000);
			((AbstractHttpClient) client).getParams().setParameter("http.protocol.head-body-timeout", 5*1000);
			return client;
		}catch(Exception e){
			e.printStackTrace();
			// This fallback client does not use SSLFactory, so sslContext is not refreshed for it.
			return new DefaultHttpClient();
		}
	}


	/**
	 * Returns the encoded first certificate of the peer chain for the first session cached in
	 * sslContext's client session context. It returns null when there is no context, no cached
	 * session or any exception.
	 */
	public static byte[] getServerCert(){

		if(sslContext != null){
			SSLSessionContext sessionContext = sslContext.getClientSessionContext();
			Enumeration<byte[]> requests = sessionContext.getIds();
			// only the first cached session is inspected
	        if(requests != null && requests.hasMoreElements()){
	        	byte[] idByte = (byte[])requests.nextElement();

	        	try {
					// The validity result is only logged; the certificate of an invalid session is
					// still returned below.
					if(sessionContext.getSession(idByte).isValid()){
						CustomLog.d("AA", "true");
					}else{
						CustomLog.d("AA", "false");
					}

					// Index 0 of the peer chain is the server's own certificate, not an issuer's.
					return sessionContext.getSession(idByte).getPeerCertificateChain()[0].getEncoded();

				} catch (SSLPeerUnverifiedException e) {
					e.printStackTrace();
				} catch (CertificateEncodingException e) {
					e.printStackTrace();
				}
	        	catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
		}else{
			CustomLog.d(TAG, "tsslcontext is null");
		}
		return null;

	}

	/**
	 * Creates the trust manager with the current serverURL and the browser-compatible hostname
	 * verifier, wraps it in SSLFactory and publishes its context to sslContext. On any exception
	 * it returns null, and sslContext keeps its previous value if the factory was never built.
	 */
	public static SSLSocketFactory makeSSLFactory(){
		SSLFactory sslFactory = null;
        try {
			MyTrustManager mytm = new MyTrustManager();
            // serverURL must already hold the request URL; every request assigns it just before
            // calling createHttpsClient.
            mytm.setServerURL(serverURL);
			mytm.setHostNameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			sslFactory = new SSLFactory(mytm);
			sslContext = sslFactory.getSSLContext();
		} catch (Exception e) {
			e.printStackTrace();
		}

        return sslFactory;
	}

	/**
	 * httpget 방식으로 request 하는 예제
	 * @param url
	 * @param networkListener
	 */
	public static void requestGet(String url, final NetworkListener networkListener){
		// doInBackground never throws: any exception becomes RESULT_FAIL carrying the exception
		// message. onPostExecute then calls, on the UI thread, handleSuccess(body, null) or
		// handleError(errorCode, message), and for exceptions errorCode keeps its default empty
		// string.
		new AsyncTask<String, Void, NetworkResult>() {
			@Override
			public kr.co.solveza.ionepass.lib.network.NetworkResult doInBackground(String... url) {

				NetworkResult networkResult = new NetworkResult();

				try {
					String url_ = (String) url[0];
					CustomLog.d(TAG, "request.get url : " + url_);
					serverURL = url_;

					httpClient = createHttpsClient();
					URI request_uri = new URI(url_);

					HttpGet httpget = new HttpGet();

					httpget.setURI(request_uri);
					// Execute HTTP Get Request
					HttpResponse response = httpClient.execute(httpget);
					// EntityUtils uses the charset the entity declares and falls back to UTF-8
					// only when none is given.
					String responseString=EntityUtils.toString(response.getEntity(), "UTF-8");
					CustomLog.d(TAG, "responseString : " + responseString);

					networkResult.setResult(NetworkResult.RESULT_SUCCESS);
					networkResult.setResultMessage(responseString);
				}catch (Exception e) {
					e.printStackTrace();

					networkResult.setResult(NetworkResult.RESULT_FAIL);
					networkResult.setResultMessage(e.getMessage());
				}
				return networkResult;
			}

			@Override
			public void onPostExecute(NetworkResult result) {
				if (result != null) {
					String resultStr = result.getResult();
					String resultMessage = result.getResultMessage();

					if (NetworkResult.RESULT_SUCCESS.equals(resultStr)) {
						networkListener.handleSuccess(resultMessage, null);
					} else {
						networkListener.handleError(result.getErrorCode(), resultMessage);
					}
				}
			}
		}.execute(url);
	}

	/**
	 * httppost 방식으로 request 하는 예제
	 * @param url
	 * @param paramValue
	 * @param networkListener
	 */
	public static void requestPost(String url, final List<NameValuePair> paramValue, final NetworkListener networkListener){
		// Same flow as requestGet, except that paramValue is sent as a UTF-8 form-encoded body;
		// any failure while building or sending the body is reported through handleError.
		new AsyncTask<String, Void, NetworkResult>() {
			@Override
			public kr.co.solveza.ionepass.lib.network.NetworkResult doInBackground(String... url) {

				NetworkResult networkResult = new NetworkResult();

				try {
					String url_ = (String) url[0];
					CustomLog.d(TAG, "request.post url : " + url_);
					serverURL = url_;

					httpClient = createHttpsClient();
					URI request_uri = new URI(url_);

					HttpPost httppost = new HttpPost();
					httppost.setURI(request_uri);

					// Each NameValuePair becomes a name=value pair joined with '&', with both
					// parts URL-encoded in UTF-8.
					httppost.setEntity(new UrlEncodedFormEntity(paramValue, "UTF-8"));

					// Execute HTTP Post Request
					HttpResponse response = httpClient.execute(httppost);
					String responseString=EntityUtils.toString(response.getEntity(), "UTF-8");
					CustomLog.d(TAG, "responseString : " + responseString);

					networkResult.setResult(NetworkResult.RESULT_SUCCESS);
					networkResult.setResultMessage(responseString);
				}catch (Exception e) {
					e.printStackTrace();

					networkResult.setResult(NetworkResult.RESULT_FAIL);
					networkResult.setResultMessage(e.getMessage());
				}
				return networkResult;
			}

			@Override
			public void onPostExecute(NetworkResult result) {
				if (result != null) {
					String resultStr = result.getResult();
					String resultMessage = result.getResultMessage();

					if (NetworkResult.RESULT_SUCCESS.equals(resultStr)) {
						networkListener.handleSuccess(resultMessage, null);
					} else {
						networkListener.handleError(result.getErrorCode(), resultMessage);
					}
				}
			}
		}.execute(url);
	}

	/**
	 * requestUaf
	 * @param url
	 * @param opType
	 * @param message
	 * @param networkListener
	 */
	public static void requestUaf(String url, String opType, final String message,final NetworkListener networkListener){
		// Posts message as a raw UTF-8 body. When opType is exactly "UAF_OPERATION", it also
		// checks the JSON statusCode and stores channel-binding bytes in RPClientHelper before
		// reporting success; any other opType returns the body unchecked. On success the listener
		// also receives the original message.
		new AsyncTask<String, Void, NetworkResult>() {
			@Override
			public kr.co.solveza.ionepass.lib.network.NetworkResult doInBackground(String... args) {

				NetworkResult networkResult = new NetworkResult();

				try {
					String url_ = (String) args[0];
					// args[1] is the opType passed to execute(url, opType); if it is null, the
					// equals call below throws and the request ends as RESULT_FAIL.
					String opType_ = (String) args[1];

					CustomLog.d(TAG, "request.doInBackground url : " + url_ + " / opType : " + opType_);
					CustomLog.d(TAG, "request.doInBackground message : " + message);
					serverURL = url_;

					httpClient = createHttpsClient();
					URI request_uri = new URI(url_);

					String responseString = null;
					HttpPost httpost = new HttpPost();
					httpost.setURI(request_uri);

					if(message != null){
						// The message is encoded as UTF-8, the same charset the response is
						// read with.
						httpost.setEntity(new StringEntity(message.toString(), "UTF-8"));
					}

					// Execute HTTP Post Request
					HttpResponse response = httpClient.execute(httpost);
					responseString=EntityUtils.toString(response.getEntity(), "UTF-8");
					CustomLog.d(TAG, "responseString : " + responseString);


					// When the TLS session yields a server certificate, its encoded bytes become
					// the channel binding. Otherwise the binding is taken from the
					// base64url-decoded serverData in the uafRequest header.
					if(opType_.equals("UAF_OPERATION")){
						byte[] encodedcert = getServerCert();
		        		CustomLog.d(TAG, "IOP_FIDO_RP_CLIENT.doInBackground encodedcert : " + encodedcert);
		        		if(encodedcert != null){
		        			// The response must be a JSON object with a statusCode field; a parse
		        			// error or a missing field throws, and the catch turns it into
		        			// RESULT_FAIL.
		        			String statusCode = new JsonParser().parse(responseString).getAsJsonObject().get("statusCode").getAsString();
		        			// "1200" is the only status accepted; any other value is copied into
		        			// errorCode and the request returns RESULT_FAIL before the success
		        			// lines.
		        			if(statusCode.equals("1200")){
		        					RPClientHelper.getInstance().setChannelBinding(encodedcert);
		        			}else{
		        				CustomLog.e(TAG, "Dereg \uc11c\ubc84\uc5d0\ub7ec\ucf54\ub4dc : " + statusCode);
								networkResult.setErrorCode(statusCode);
		        				networkResult.setResult(NetworkResult.RESULT_FAIL);
		        				networkResult.setResultMessage("\uc11c\ubc84\uc5d0\ub7ec\ucf54\ub4dc : " + statusCode);
		        				return networkResult;
		        			}
		        		}else{
		        			RegistrationResponse msg = new RegistrationResponse();
		        			CustomLog.d(TAG, responseString);
		    				JsonElement jsonElement =  new JsonParser().parse(responseString);
		    				String statusCode = jsonElement.getAsJsonObject().get("statusCode").getAsString();
		    				if(statusCode.equals("1200")){
		    					// uafRequest holds a JSON string rather than an object, and
		    					// RegistrationResponse.fromJSON parses it a second time.
		    					msg.fromJSON(jsonElement.getAsJsonObject().get("uafRequest").getAsString());
		    					String serverData = msg.getHeader().getServerData();
		    					// A missing serverData is accepted only when the header operation
		    					// is Dereg; for any other operation the request fails with
		    					// statusCode as errorCode.
		    					if(serverData != null) {
		    						byte[] decodedBytes = Base64URLHelper.decode(serverData);
		    						RPClientHelper.getInstance().setChannelBinding(decodedBytes);
		    					}else{
		    						if(!"Dereg".equals(msg.getHeader().getOp().toString())) {
			        					networkResult.setResult(NetworkResult.RESULT_FAIL);
			        					networkResult.setResultMessage("ServerData \uac00 \ube44\uc5b4 \uc788\uc74c.");
			        					networkResult.setErrorCode(statusCode);
			        					return networkResult;
		    						}
		    					}
		    				}else{
		    					CustomLog.e(TAG, "Dereg \uc11c\ubc84\uc5d0\ub7ec\ucf54\ub4dc : " + statusCode);
		    					networkResult.setErrorCode(statusCode);
		    					networkResult.setResult(NetworkResult.RESULT_FAIL);
		    					networkResult.setResultMessage("\uc11c\ubc84\uc5d0\ub7ec\ucf54\ub4dc : " + statusCode);
		    					return networkResult;
		    				}
		        		}
					}

					// Reached when opType is not a UAF operation, or when every UAF check above
					// passed.
					networkResult.setResult(NetworkResult.RESULT_SUCCESS);
					networkResult.setResultMessage(responseString);
				}catch (Exception e) {
					e.printStackTrace();

					networkResult.setResult(NetworkResult.RESULT_FAIL);
					networkResult.setResultMessage(e.getMessage());
				}
				return networkResult;
			}

			@Override
			public void onPostExecute(NetworkResult result) {
				if (result != null) {
					String resultStr = result.getResult();
					String resultMessage = result.getResultMessage();

					if (NetworkResult.RESULT_SUCCESS.equals(resultStr)) {
						CustomLog.d(TAG, "onPostExecute in NetworkRequest resultSuccess : " + resultMessage);
						// Unlike the other requests, the request message is handed back as the
						// second argument.
						networkListener.handleSuccess(resultMessage, message);
					} else {
						networkListener.handleError(result.getErrorCode(), resultMessage);
					}
				}
			}
		}.execute(url, opType);
	}

	/**
	 * responseFacets
	 * @param url
	 * @param networkListener
	 */
    @TargetApi(19)
	public static void responseFacets(final String url, final NetworkListener networkListener){
		// Runs a Runnable on AsyncTask's shared executor instead of an AsyncTask subclass, so the
		// listener is called on that background thread, not the UI thread. It follows redirects
		// only when the server marks them authorized. It then delivers the final body, null for a
		// refused redirect, or handleError with empty strings for encoding, protocol, I/O or URI
		// errors.
		AsyncTask.execute(new Runnable(){
            @Override
            public void run() {
                CustomLog.d(TAG, "threadPriority : " + android.os.Process.getThreadPriority(android.os.Process.myTid()));

            	try {
            		String url_ = url;
					serverURL = url_;

                	// redirectflag keeps the loop running; redirects counts the redirects followed
                	// so far.
                	boolean redirectflag = false;
                	int redirects = 0;
                	do{
                		// A new client, and so a new sslContext, is built for every redirect, but
                		// serverURL still holds the first URL.
                		HttpClient client = createHttpsClient();
						URI request_uri = new URI(url_);
						HttpGet httpget = new HttpGet();
						CustomLog.d(TAG, "url : " + url);

						httpget.setURI(request_uri);
						// The no-cache headers ask servers and proxies not to return a cached copy
						// on each fetch.
						httpget.setHeader("Cache-Control", "no-cache");
						httpget.setHeader("Pragma", "no-cache");
						httpget.setHeader("Content-Type", "application/json");

						// Execute HTTP Get Request
						HttpResponse response = client.execute(httpget);

						int stat = response.getStatusLine().getStatusCode();
						CustomLog.d(TAG, "stat is " + stat);

						redirectflag = false;
						// Status codes 300 to 307, except 304 and 306, count as redirects: 302
						// qualifies, while 304 and 308 are delivered below as a normal body.
						if( (stat >= 300 && stat <= 307) && stat != 306 && stat != 304){
							CustomLog.d(TAG, "redirection..");
							// The header must contain "true"; without it, the 3xx response body is
							// delivered as the result.
							Header location = response.getFirstHeader("FIDO-AppID-Redirect-Authorized");
							if(location != null && location.getValue().contains("true")){
								url_ = response.getFirstHeader("Location").getValue();
								CustomLog.d(TAG, "redirects is " + redirects);
								// Followed only for an absolute https Location, and at most 5 times
								// (redirects 0 to 4). Otherwise the listener gets null and the
								// loop stops.
								if(url_ != null && url_.startsWith("https://") && redirects < 5){
									CustomLog.d(TAG, "redirectflag is true..");

									redirectflag = true;
									++redirects;
								}else{
									CustomLog.d(TAG, "location.contains(\"http\") case..");
									networkListener.handleSuccess(null, null);
									break;
								}
							}
						}

						// not followed as a redirect: deliver the response body
						if(!redirectflag){
							CustomLog.d(TAG, "redirectflag is " + redirectflag);
							String responseString=EntityUtils.toString(response.getEntity(), "UTF-8");
							networkListener.handleSuccess(responseString, null);
							// The loop ends after this because redirectflag is false.
							redirects = 0;
						}
                	}while(redirectflag);
                }catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// Every caught error type reports an empty code and an empty message.
					networkListener.handleError("", "");
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					networkListener.handleError("", "");
				} catch (IOException e) {
					e.printStackTrace();
					networkListener.handleError("", "");
				} catch (URISyntaxException e) {
					e.printStackTrace();
					networkListener.handleError("", "");
				}
            }
        });
	}
}
