/*
 * Handles browser-level events of the main WebView. A popup whose tapped URL contains the image
 * host, or that has no tapped URL, opens in an ItWebDialogFragment whose WebView is handed back
 * through the WebViewTransport message, while other URLs go to an external app. JavaScript alerts
 * and confirms become native dialogs. Root-page progress and file chooser requests are forwarded
 * to mItWebInterface on the constructor's WebView, which must be an ItWebView.
 */
package com.obtevia.mcapp.itweb

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.obtevia.mcapp.R
import com.obtevia.mcapp.common.Global
import com.obtevia.mcapp.ui.MainActivity
import com.obtevia.mcapp.util.Log

@Suppress("PrivatePropertyName")
class ItWebChromeClient(
    private val context: Context,
    private val webview: WebView
) : WebChromeClient() {


    /**
     * Field
     */

    // Log Tag
    private val TAG = "ItWebChromeClient"


    /**
     * Override Method
     */

    override fun onCloseWindow(view: WebView?) {
        super.onCloseWindow(view)
        Log.i(TAG, "onCloseWindow:")
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        Log.i(TAG, "onConsoleMessage: ${consoleMessage?.message()}")
        // Returning true marks the message as handled, so WebView does not log it a second time.
        return true
    }

    override fun onCreateWindow(
        view: WebView?, isDialog: Boolean,
        isUserGesture: Boolean, resultMsg: Message?
    ): Boolean {
        Log.i(TAG, "onCreateWindow: isDialog:$isDialog, isUserGesture:$isUserGesture")
        // extra holds the tapped link or image URL. It is null when no link was hit, for example
        // when script calls window.open, and that case goes to the dialog branch below.
        val hitTestResult = view!!.hitTestResult
        val data = hitTestResult.extra
        if (data != null) {
            Log.i(TAG, "onCreateWindow: data:$data")
            // Image links open in an in-app dialog, everything else in an external viewer
            if (data.contains("https://img.shop.example/")) {
                val webDialogFragment = ItWebDialogFragment()
                // This throws ClassCastException unless context is a MainActivity. The listener
                // set on the next line is stored before onViewCreated runs, because show commits
                // its transaction asynchronously.
                webDialogFragment.show((context as MainActivity).supportFragmentManager, "WebDialog")
                webDialogFragment.setItWebDlgIf(object : ItWebDialogFragment.ItWebDlgIf {
                    override fun onWebView(webview: WebView) {
                        if (resultMsg != null) {
                            val transport = resultMsg.obj as WebView.WebViewTransport
                            transport.webView = webview
                            // Putting the dialog's WebView into the transport and sending the
                            // message makes WebView load the new window into it.
                            resultMsg.sendToTarget()
                        }
                    }
                })
            } else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(data))
                // Limits matches to activities that accept links opened from a browser.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // When no app can handle the URL, the popup is only logged.
                    Log.i(TAG, "onCreateWindow: no activity for data:$data")
                }
            }
        } else {
            val dialog = ItWebDialogFragment()
            dialog.show((context as MainActivity).supportFragmentManager, "WebDialog")
            dialog.setItWebDlgIf(object : ItWebDialogFragment.ItWebDlgIf {
                override fun onWebView(webview: WebView) {
                    if (resultMsg != null) {
                        val transport = resultMsg.obj as WebView.WebViewTransport
                        transport.webView = webview
                        resultMsg.sendToTarget()
                    }
                }
            })
        }
        return true
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
        Log.i(TAG, "onHideCustomView:")
    }

    override fun onJsAlert(
        view: WebView?, url: String?,
        message: String?, result: JsResult?
    ): Boolean {
        Log.i(TAG, "onJsAlert:")
        // The dialog is not cancelable, so only the button closes it; that confirms the JsResult
        // and releases the page's blocked alert() call.
        val alertDialog = AlertDialog.Builder(context)
            .setIcon(R.mipmap.ic_launcher)
            .setTitle(R.string.dialog_alert_webview_chrome_client_title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_alert_webview_chrome_client_button_confirm) { _, _ ->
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
        // Positive confirms and negative cancels, so the page's confirm() returns true or false.
        val alertDialog = AlertDialog.Builder(context)
            .setIcon(R.mipmap.ic_launcher)
            .setTitle(R.string.dialog_alert_webview_chrome_client_title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_alert_webview_chrome_client_button_confirm) { _, _ ->
                result?.confirm()
            }
            .setNegativeButton(R.string.dialog_alert_webview_chrome_client_button_cancel) { _, _ ->
                result?.cancel()
            }.create()
        alertDialog.show()
        return true
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        Log.i(TAG, "onProgressChanged: newProgress: $newProgress")
        // This is an exact match: view.url must equal DOMAIN_URL followed by "/". The same address
        // without the slash, or with a path or query, is not forwarded.
        if (view != null && view.url == "${Global.DOMAIN_URL}/") {
            // Uses the constructor's WebView, not the view argument; if the interface is null,
            // nobody is told.
            val inf = (webview as ItWebView).mItWebInterface
            inf?.onProgressChanged(view.url!!, newProgress)
        }
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        Log.i(TAG, "onShowCustomView:")
        super.onShowCustomView(view, callback)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        Log.i(TAG, "onShowFileChooser:")
        val inf = (webview as ItWebView).mItWebInterface
        // Returning true tells WebView the chooser is handled and the result will arrive through
        // filePathCallback, which is passed on to the interface.
        inf?.onShowFileChooser(webview, filePathCallback, fileChooserParams)
        return true
    }

}
