/*
 * Routes a WebView's navigation. Links using the app scheme go to the listener, every other URL is
 * loaded into the same view, and page-finished events are forwarded to the listener.
 */
package com.obtevia.mcapp.netplayer

import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.obtevia.mcapp.util.Log

class NetPlayerWebViewClient : WebViewClient() {
    private val TAG = "NetPlayerWebViewClient"

    private var mOnAppsLoadingListener: OnUrlLoadingListener? = null

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        mOnAppsLoadingListener?.OnPageFinished()
    }

    fun setOnAppsLoadingListener(mOnAppsLoadingListener: OnUrlLoadingListener?) {
        this.mOnAppsLoadingListener = mOnAppsLoadingListener
    }

    /**
     * Returns true on every path, even when parsing or loading throws, so the WebView never
     * handles a navigation by itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        try {
            val uri = Uri.parse(url)

            // App-scheme URLs go to the listener instead of the web view
            if (uri.scheme == APP_SCHEME) {
                mOnAppsLoadingListener?.OnUrlLoading(url)
                return true
            }
            view.loadUrl(url)
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }

        return true
    }

    interface OnUrlLoadingListener {
        fun OnPageFinished()

        fun OnUrlLoading(url: String)
    }

    companion object {
        private const val APP_SCHEME = "netplay"
    }
}
