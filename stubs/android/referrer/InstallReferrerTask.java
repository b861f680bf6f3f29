package referrer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.net.URLDecoder;
import java.net.URLEncoder;

import app.tracker.HttpGetSendTask;
import app.tracker.TrackerManagerHelper;

/**
 * Stand-in for the tracker SDK's install-referrer task (referrer.InstallReferrerTask, not in the tree),
 * run by com.galbetro.mea.sdk.MTrackerReceiver with (Context, Intent). It takes the "referrer" extra of
 * the INSTALL_REFERRER broadcast, URL-decodes it, keeps it in TrackerManagerHelper and reports it with
 * the app and device keys to the tracker collector (HttpGetSendTask).
 */
public class InstallReferrerTask extends AsyncTask<Object, Void, String> {

    @Override
    protected String doInBackground(Object... params) {
        try {
            Context context = (Context) params[0];
            String referrer = ((Intent) params[1]).getStringExtra("referrer");
            if (referrer == null) {
                return null;
            }
            referrer = URLDecoder.decode(referrer, "UTF-8");
            TrackerManagerHelper helper = TrackerManagerHelper.getInstance(context);
            helper.setReferrer(referrer);
            return "ak=" + helper.getAk() + "&dk=" + helper.getDk() + "&referrer=" + URLEncoder.encode(referrer, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String query) {
        if (query != null) {
            new HttpGetSendTask().execute(query);
        }
    }
}
