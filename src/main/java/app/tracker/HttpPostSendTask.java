/*
 * Posts one JSON object on a background AsyncTask thread to TrackerCommonHelper.collectorUrl,
 * moving its "ec" value into the query string and sending the rest as the body. Errors are caught,
 * and the stream and connection are closed in finally.
 */
package app.tracker;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpPostSendTask extends AsyncTask<JSONObject, Void, Void> {

	@Override
	protected Void doInBackground(JSONObject... params) {
		int responseCode = 0;
		String paramValue = null;
		OutputStream os = null;
		HttpURLConnection http = null;
		
		try {
			final JSONObject parameter = params[0];

			final URL url = new URL(TrackerCommonHelper.collectorUrl + "?ec=" + parameter.get("ec"));
			// Removed after being read so "ec" goes only in the URL; this changes the caller's
			// object, and dispatchError's report therefore arrives with ec=9 in the query. If "ec"
			// is missing, get throws and nothing is sent.
			parameter.remove("ec");
			paramValue = parameter.toString();

			http = (HttpURLConnection)url.openConnection();

			http.setRequestMethod("POST");
			http.setRequestProperty("Cache-Control", "no-cache");
			http.setRequestProperty("Content-Type", "application/json");
			http.setRequestProperty("Accept", "application/json");
			http.setDoOutput(true);
			http.setDoInput(true);
			http.setConnectTimeout(5000);
			http.setReadTimeout(5000);

			os = http.getOutputStream();

			os.write(paramValue.getBytes());   
			os.flush();
			
			// Reading the response code completes the exchange; the 5,000 ms limits apply to
			// connecting and to reading.
			responseCode = http.getResponseCode();

		} catch (Exception e) {
			final StringBuilder sb = new StringBuilder();
			sb.append("MTrackerHttpSendHelper.dispatchCollectionServerByPost ");
			sb.append("paramValue[").append(paramValue).append("] ");
			sb.append("responseCode[").append(responseCode).append("]");
			
		} finally {
			try {
				if(os != null) { os.close(); }
			} catch (IOException e) {
				final StringBuilder sb = new StringBuilder();
				sb.append("MTrackerHttpSendHelper.dispatchCollectionServerByPost ");
				sb.append("os.close error ");
				sb.append("paramValue[").append(paramValue).append("] ");
				sb.append("responseCode[").append(responseCode).append("]");
			}
			if(http != null) { http.disconnect(); }
		}

		return null;
	}
}
