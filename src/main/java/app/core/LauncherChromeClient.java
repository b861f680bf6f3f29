package app.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pririra.launcher.view.LauncherWebView;

public class LauncherChromeClient extends WebChromeClient {
    public final LauncherWebView webView;

    public LauncherChromeClient(LauncherWebView launcherWebView) {
        this.webView = launcherWebView;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        WebView.HitTestResult result = view.getHitTestResult();
        String data;
        if (result.getType() != 8) {
            data = result.getExtra();
        } else {
            try {
                Message mMessage = new Message();
                mMessage.setTarget(new Handler());
                view.requestFocusNodeHref(mMessage);
                data = mMessage.getData().getString(StringUtils.xorDecode(""));
            } catch (NullPointerException ignored) {
                return false;
            }
        }

        if (StringUtils.isBlank(data)) {
            return false;
        }
        view.getContext().startActivity(new Intent(LaunchTask.xorDecode(""), Uri.parse(data)));
        return false;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress > 99) {
            LauncherWebView.setProgressVisible(this.webView, false);
            return;
        }
        if (newProgress == 10) {
            LauncherWebView.setProgressVisible(this.webView, true);
        }
        LauncherWebView.setProgressValue(this.webView, newProgress);
    }
}
