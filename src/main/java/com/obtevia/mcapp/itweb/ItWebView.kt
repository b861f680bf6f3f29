package com.obtevia.mcapp.itweb

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.obtevia.mcapp.common.Global
import com.obtevia.mcapp.netplayer.WebScrollView
import com.obtevia.mcapp.util.Log

/**
 * The shop page's WebView: its settings, its clients, the JavaScript bridge (registered as
 * [BRIDGE_NAME]) and the URL commands the page sends, all reported to [mItWebInterface].
 *
 * URL commands: netplay://<cmd>?q=.. (player), openpc://<url> (external browser on http://<url>),
 * kakaologin:// (sign-in button), purchase:// (purchase report), mcapplogin:// (login done);
 * any other URL is left to the WebView.
 */
class ItWebView : WebScrollView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val TAG = "ItWebView"
    var mItWebInterface: ItWebInterface? = null

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun initItWebView() {
        Log.i(TAG, "initItWebView:")
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true
            cacheMode = WebSettings.LOAD_DEFAULT
            loadWithOverviewMode = true
            useWideViewPort = true
            textZoom = 100
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        if (Global.DEBUG) setWebContentsDebuggingEnabled(true)
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        webChromeClient = ItWebChromeClient(context, this)
        webViewClient = ItWebViewClient()
        addJavascriptInterface(ItWebBridge(context, this), BRIDGE_NAME)
    }

    fun setItWebInterface(itWebInterface: ItWebInterface?) {
        mItWebInterface = itWebInterface
    }

    /** Appends [suffix] to the WebView's default user agent. */
    fun setUserAgent(suffix: String) {
        settings.userAgentString = WebSettings.getDefaultUserAgent(context) + suffix
    }

    fun loadUrlPage(url: String) {
        Log.i(TAG, "loadUrlPage: url:$url")
        loadUrl(url)
    }

    /** Runs a page function: [script] is a String.format pattern when [args] are given. */
    fun callEvaluateJavascript(script: String, vararg args: String?) {
        val js = if (args.isEmpty()) script else String.format(script, *args)
        Log.i(TAG, "callEvaluateJavascript: $js")
        evaluateJavascript(js, null)
    }

    fun CanGoBack(): Boolean = canGoBack()

    fun GoBack() = goBack()

    /** Returns true when [url] was handled here and must not be loaded in the page. */
    internal fun processUrl(url: String): Boolean {
        Log.i(TAG, "processUrl: url:$url")
        val uri = Uri.parse(url)
        when (uri.scheme?.lowercase()) {
            "netplay" -> mItWebInterface?.onNetPlay(uri)
            "openpc" -> mItWebInterface?.onOpenpc(url.substringAfter("://"))
            "kakaologin" -> mItWebInterface?.onLoginKakao()
            "purchase" -> mItWebInterface?.onPurchase()
            "mcapplogin" -> mItWebInterface?.onMCAppLoginSuccess()
            else -> return false
        }
        return true
    }

    private inner class ItWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
            request != null && processUrl(request.url.toString())

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
            url != null && processUrl(url)

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Log.i(TAG, "onPageStarted: url:$url")
            if (url != null) mItWebInterface?.onPageStart(url)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.i(TAG, "onPageFinished: url:$url")
            if (url != null) mItWebInterface?.onPageFinish(url)
        }
    }

    companion object {
        /** The name the page calls the bridge by: window.McApp.appDeviceInfo() ... */
        const val BRIDGE_NAME = "McApp"
    }
}
