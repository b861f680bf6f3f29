package com.obtevia.mcapp.itweb

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

/**
 * What an ItWebView reports to its host: page events and URL commands (from its clients) and the
 * page's JavaScript calls (from ItWebBridge).
 */
interface ItWebInterface {
    // WebViewClient / WebChromeClient
    fun onPageStart(url: String)
    fun onProgressChanged(url: String, newProgress: Int)
    fun onPageFinish(url: String)
    fun onNetPlay(uri: Uri)
    fun onOpenpc(url: String)
    fun onLoginKakao()
    fun onPurchase()
    fun onMCAppLoginSuccess()
    fun onShowFileChooser(webView: ItWebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean

    // JavaScript bridge
    fun onJsAppBioAuth()
    fun onJsAppBioDeReg()
    fun onJsAppBioReg(issueCode: String, custNo: String, custName: String)
    fun onJsIsAvailableBioAuth()
    fun onJsIsBioYn()
    fun onJsAppBrazeCustomEvent(eventName: String)
    fun onJsAppBrazeCustomEventExtension(eventName: String, product_id: String, product_name: String, price: String)
    fun onJsAppBrazeCustomEventExtensionCart(eventName: String, product_id: String, product_name: String, quantity: String)
    fun onJsAppBrazePurchase(productId: String, currencyCode: String, price: String, quantity: String)
    fun onJsAppBrazePurchaseExtension(productId: String, currencyCode: String, price: String, quantity: String, transaction_id: String)
    fun onJsCloseVideo()
    fun onJsAppSetupVideo()
    fun onJsAppClose()
    fun onJsAppClosePopEnd()
    fun onJsAppDeviceInfo()
    fun onJsAppGetDeviceToken()
    fun onJsLoginApp(custNo: String, custName: String, iautoLogin: String)
    fun onJsLogoutApp()
    fun onJsSetAppEventPushAgree()
    fun onJsSetAppEventPushAgreeResult(flag: String, no: String)
    fun onJsSetAppEventPushNotAgree()
    fun onJsSetAppEventPushNotAgreeResult()
}
