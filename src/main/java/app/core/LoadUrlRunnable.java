package app.core;

import android.webkit.WebView;

public final class LoadUrlRunnable implements Runnable {
    @Override
    public void run() {
        WebView webview = WebOverlayManager.getWebView();

        if (webview == null) {
            return;
        }

        webview.loadUrl(LaunchTask.xorDecode(""));
    }
}
