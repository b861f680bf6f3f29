/*
 * Shows a full-screen, non-cancelable dialog holding a second WebView that acts as the target of a
 * popup window. After show, the caller registers an ItWebDlgIf. onViewCreated then moves the bound
 * WebView into mSubWebView, applies its settings and both clients, wires the back key and quit
 * button, and only then passes the WebView to the listener. Script window.close, back with no
 * history and the quit button each destroy the WebView, clear mSubWebView and dismiss.
 * onDestroyView destroys the WebView only if mSubWebView is still set.
 */
package com.obtevia.mcapp.itweb

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.DialogFragment

import com.obtevia.mcapp.R
import com.obtevia.mcapp.common.Global
import com.obtevia.mcapp.databinding.DialogWebBinding
import com.obtevia.mcapp.util.Log

class ItWebDialogFragment : DialogFragment() {

    /**
     * Public Interface Field
     */
    interface ItWebDlgIf {
        /**
         * Called once, from onViewCreated, with the popup WebView after its settings and clients
         * are in place.
         */
        fun onWebView(webview: WebView)
    }


    /**
     * Private Field
     */

    // Log Tag
    private val TAG = "ItWebDialogFragment"

    // WebView Binding
    private var binding: DialogWebBinding? = null

    // Sub WebView
    private var mSubWebView: WebView? = null

    /**
     * Public Field
     */
    var mItWebDlgIf: ItWebDlgIf? = null


    /**
     * Private Method
     */

    private fun initializeChromeClient(context: Context) {
        Log.i(TAG, "initializeChromeClient:")

        // mSubWebView must already be assigned, which onViewCreated does before initializeWebView.
        // The dialog's context passed in is used for the alert dialogs below.
        mSubWebView!!.apply {
            webChromeClient = object : WebChromeClient() {
                override fun onCloseWindow(view: WebView?) {
                    super.onCloseWindow(view)
                    Log.i(TAG, "onCloseWindow:")
                    // Runs when the page calls window.close. Clearing mSubWebView afterwards keeps
                    // onDestroyView from destroying the WebView again.
                    view?.apply {
                        removeAllViews()
                        destroy()
                    }
                    mSubWebView = null
                    dismiss()
                }

                override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                    Log.i(
                        TAG,
                        "consoleMessage:${consoleMessage?.message()} [${consoleMessage?.lineNumber()}]"
                    )
                    // Returning true stops WebView from logging the message itself; the script
                    // line reported with the message is added to the log.
                    return true
                }

                override fun onCreateWindow(
                    view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?
                ): Boolean {
                    Log.i(TAG, "onCreateWindow: Not Supported")
                    // Returning false refuses nested popups, so a window.open inside this dialog
                    // gets no new window.
                    return false
                }

                override fun onHideCustomView() {
                    super.onHideCustomView()
                    Log.i(TAG, "onHideCustomView:")
                }

                override fun onJsAlert(
                    view: WebView?,
                    url: String?, message: String?, result: JsResult?
                ): Boolean {
                    Log.i(TAG, "onJsAlert:")
                    // The alert is not cancelable, so only the button closes it, and that confirms
                    // the result and releases the page's script.
                    val alertDialog = AlertDialog.Builder(context)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle(R.string.dialog_alert_webview_dialog_title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_alert_webview_dialog_button_confirm) { _, _ ->
                            result?.confirm()
                        }.create()
                    alertDialog.show()
                    return true
                }

                override fun onJsConfirm(
                    view: WebView?, url: String?,
                    message: String?, result: JsResult?
                ): Boolean {
                    Log.i(TAG, "onJsConfirm:")
                    // Positive confirms and negative cancels the JsResult, so the page's confirm()
                    // returns true or false.
                    val alertDialog = AlertDialog.Builder(context)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle(R.string.dialog_alert_webview_dialog_title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_alert_webview_dialog_button_confirm) { _, _ ->
                            result?.confirm()
                        }
                        .setNegativeButton(R.string.dialog_alert_webview_dialog_button_cancel) { _, _ ->
                            result?.cancel()
                        }.create()
                    alertDialog.show()
                    return true
                }

                override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                    Log.i(TAG, "onShowCustomView:")
                    super.onShowCustomView(view, callback)
                }
            }
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initializeWebView(webView: WebView) {
        Log.i(TAG, "initWebView:")

        // Settings go to the webView argument, while the client setup calls below act on
        // mSubWebView. onViewCreated passes the same WebView, so both refer to one instance.
        val sub = webView.settings

        sub.apply {
            // JavaScript Settings
            javaScriptEnabled = true
            domStorageEnabled = true
            // With multiple windows supported, window.open and target=_blank links go to
            // onCreateWindow instead of loading in place.
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true

            cacheMode = WebSettings.LOAD_DEFAULT
            loadWithOverviewMode = true
            useWideViewPort = true
            allowFileAccess = true
            allowContentAccess = true

            // Keeps text scaling at 100 percent, so the system font size setting does not enlarge
            // page text.
            textZoom = 100

            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL

            // Appends to the default user agent instead of replacing it.
            userAgentString = "$userAgentString;shoppingntappaos;appVersion="

            initializeWebViewClient()

            // dialog!! requires the Dialog to exist, which it does once onViewCreated runs for a
            // shown DialogFragment.
            initializeChromeClient(dialog!!.context)

            if (Global.DEBUG) {
                // This call is static, so it enables remote debugging for every WebView in the
                // process, not only this one.
                WebView.setWebContentsDebuggingEnabled(true)
            }

            // Mixed Content Settings
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            // CookieManager is process-wide, so the popup shares cookies with the main WebView.
            // Third-party cookie acceptance, by contrast, is set per WebView.
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        }

    }

    private fun initializeWebViewClient() {
        mSubWebView?.apply {
            webViewClient = object : WebViewClient() {
                // Returning false lets the WebView load every URL itself. Both
                // shouldOverrideUrlLoading overloads route through here, so this is the single
                // point where navigation could be intercepted.
                private fun processUrl(url: String): Boolean {
                    Log.i(TAG, "processUrl: url:$url")
                    return false
                }

                override fun doUpdateVisitedHistory(
                    view: WebView?, url: String?, isReload: Boolean
                ) {
                    super.doUpdateVisitedHistory(view, url, isReload)
                    Log.i(TAG, "doUpdateVisitedHistory url:$url, isReload:$isReload")
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    Log.i(TAG, "onPageFinished: url:$url")
                    // Writes cookies set during the load to persistent storage right away.
                    CookieManager.getInstance().flush()
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    Log.i(TAG, "onPageStarted: url:$url")
                }

                override fun onReceivedError(
                    view: WebView?, requestHeaders: WebResourceRequest?, error: WebResourceError?
                ) {
                    super.onReceivedError(view, requestHeaders, error)
                    Log.i(
                        TAG,
                        "onReceivedError: error: ${error?.description} / errorCode: ${error?.errorCode}"
                    )
                    // Matches on the description text. A cache miss or a lost connection stops the
                    // load and steps back one entry if history exists, so a failed navigation away
                    // from page A returns to A. Other errors are only logged.
                    when (error?.description) {
                        "net::ERR_CACHE_MISS" -> {
                            view?.stopLoading()
                            if (view != null && view.canGoBack()) {
                                view.goBack()
                            }
                        }

                        "net::ERR_INTERNET_DISCONNECTED" -> {
                            view?.stopLoading()
                            if (view != null && view.canGoBack()) {
                                view.goBack()
                            }
                        }

                        else -> {
                        }
                    }
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    Log.i(
                        TAG,
                        "shouldOverrideUrlLoading: request.url:${request!!.url}"
                    )
                    val url = request.url.toString()
                    return processUrl(url)
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    Log.i(TAG, "shouldOverrideUrlLoading: url:$url")
                    // This overload serves API levels before 24, which lack the request-based one.
                    return processUrl(url!!)
                }

                @Suppress("DEPRECATION")
                @Deprecated("Deprecated in Java", ReplaceWith("super.onReceivedError(view, errorCode, description, failingUrl)"))
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    // From API 23 the request-based overload above handles errors, and its super
                    // call can forward main-frame errors here. Returning early keeps the back step
                    // from running twice.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return

                    @Suppress("DEPRECATION")
                    when (description) {
                        "net::ERR_CACHE_MISS" -> {
                            view?.stopLoading()
                            if (view != null && view.canGoBack()) {
                                view.goBack()
                            }
                        }

                        "net::ERR_INTERNET_DISCONNECTED" -> {
                            view?.stopLoading()
                            if (view != null && view.canGoBack()) {
                                view.goBack()
                            }
                        }

                        else -> {
                        }
                    }
                }
            }
        }
    }


    /**
     * Override Method
     */

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.i(TAG, "onCreateView:")

        binding = DialogWebBinding.inflate(inflater, container, false)
        val view = binding!!.root

        // Back presses and outside touches cannot dismiss the dialog; the key listener in
        // onViewCreated handles back instead.
        isCancelable = false

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.i(TAG, "onDestroyView:")

        // Still set only if no close path ran, since each close path destroys the WebView and
        // nulls the field first.
        mSubWebView?.apply {
            removeAllViews()
            destroy()
        }

        // binding is non-null only between onCreateView and onDestroyView; dropping it here
        // releases the destroyed view hierarchy.
        binding = null

    }

    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume:")

        // Done on every resume: the window fills the screen, ColorDrawable(0) gives it a fully
        // transparent background, and the dim behind it is removed.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i(TAG, "onViewCreated:")

        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Must be assigned before initializeWebView, because the client setup reads mSubWebView,
        // not its argument.
        mSubWebView = binding!!.dialogWeb
        initializeWebView(mSubWebView!!)

        dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // Back is consumed on key down and acted on only on key up, so one press makes one
                // step. With history the WebView goes back a page; otherwise the dialog closes the
                // same way as the quit button. Other keys return false and get default handling.
                if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action != KeyEvent.ACTION_UP) return true
                    if (mSubWebView!!.canGoBack()) {
                        mSubWebView!!.goBack()
                        return true
                    } else {
                        mSubWebView!!.apply {
                            removeAllViews()
                            destroy()
                        }
                        mSubWebView = null
                        dismiss()
                        return true
                    }
                }
                return false
            }
        })


        binding!!.dialogQuit.setOnClickListener {
            mSubWebView!!.apply {
                removeAllViews()
                destroy()
            }
            mSubWebView = null
            dismiss()
        }

        // This is the last step, so the listener receives a fully configured WebView. If no
        // listener was set before this point, the popup never gets its WebView.
        mItWebDlgIf?.apply {
            onWebView(mSubWebView!!)
        }
    }



    /**
     * Public Method
     */

    fun setItWebDlgIf(permissionDlgIf: ItWebDlgIf) {
        // Takes effect only if called before onViewCreated runs; calling it right after show meets
        // that condition.
        mItWebDlgIf = permissionDlgIf
    }

}
