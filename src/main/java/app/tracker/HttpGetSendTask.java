/*
 * Sends one tracking hit as an HTTP GET on a background AsyncTask thread, appending the first
 * argument as the query string of TrackerCommonHelper.collectorUrl. Errors are caught inside
 * doInBackground, so nothing is rethrown and the result is always null.
 */
package app.tracker;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpGetSendTask extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		String urlParam = null;
		int statusCode = 0;

		try {
			
			// Spaces, tabs and line breaks are stripped so the string can sit in the URL; a call
			// with no arguments throws here and ends in the catch.
			urlParam = params[0].replaceAll("\\p{Space}","");

			final HttpGet get = new HttpGet(TrackerCommonHelper.collectorUrl + "?" + urlParam);

			final HttpParams httpParams = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);

			final HttpClient httpclient = new DefaultHttpClient(httpParams);

			try {
				final HttpResponse response = httpclient.execute(get);
				
				statusCode = response.getStatusLine().getStatusCode();

				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
			} finally {
				// Runs in finally so the client's connections are released whether execute
				// succeeded or threw, after any response body was consumed.
				httpclient.getConnectionManager().shutdown();
			}

		} catch (Exception e) {
			final StringBuilder sb = new StringBuilder();
			sb.append("MTrackerHttpSendHelper.dispatchCollectionServerByGet ");
			sb.append("paramValue[").append(urlParam).append("] ");
		    sb.append("statusCode[").append(statusCode).append("]");
		}

		return null;
	}
}
