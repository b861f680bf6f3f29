/*
 * Exposes native actions to page JavaScript: each @JavascriptInterface method logs its call, casts
 * the WebView to ItWebView and hands its arguments unchanged to the mItWebInterface listener. The
 * ?. call means a call made while no listener is set is dropped without error, and the cast throws
 * if the bridge was given another WebView type. Only isAppEventPushYn answers directly, from
 * stored preferences; the other methods return nothing to the page, leaving any reply to the
 * listener. WebView invokes these methods on its own background thread, not the main thread, so
 * listener handlers that touch views must switch threads.
 */
package com.obtevia.mcapp.itweb

import android.content.Context
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.obtevia.mcapp.ui.factory.PreferFactory
import com.obtevia.mcapp.util.Log

import org.json.JSONException

/**
 * Both the context and the WebView are kept for the bridge's lifetime; context is used only to
 * read preferences in isAppEventPushYn.
 */
class ItWebBridge(private val context: Context, private val webview: WebView)
{
    private val TAG = "ItWebBridge"

    /**
     * 생체인증 수행
     */
    @JavascriptInterface
    fun appBioAuth() {
        Log.i(TAG, "appBioAuth:")
        (webview as ItWebView).mItWebInterface?.onJsAppBioAuth()
    }
    /**
     * 생체인증 해제
     */
    @JavascriptInterface
    fun appBioDeReg() {
        Log.i(TAG, "appBioDeReg:")
        (webview as ItWebView).mItWebInterface?.onJsAppBioDeReg()
    }
    /**
     * 생체인증 등록
     */
    @JavascriptInterface
    fun appBioReg(issueCode: String, custNo: String, custName: String) {
        // The three identifiers from the page are forwarded as strings in the same order, with no
        // validation here.
        Log.i(TAG, "appBioReg:")
        (webview as ItWebView).mItWebInterface?.onJsAppBioReg(issueCode, custNo, custName)
    }
    /**
     * Braze 커스텀 이벤트
     */
    @JavascriptInterface
    fun appBrazeCustomEvent(eventName: String) {
        Log.i(TAG, "appBrazeCustomEvent: eventName:" + eventName)
        (webview as ItWebView).mItWebInterface?.onJsAppBrazeCustomEvent(eventName)
    }
    /**
     * Braze 상품 커스텀 이벤트
     */
    @JavascriptInterface
    fun appBrazeCustomEventExtension(eventName: String, product_id: String, product_name:String, price:String) {
        // price arrives from JavaScript as a String and is not parsed here, so any numeric
        // conversion and its failure handling belong to the listener.
        Log.i(TAG, "appBrazeCustomEventExtension: eventName:" + eventName +", product_id:" + product_id+", product_name:" + product_name+", price:" + price)
        (webview as ItWebView).mItWebInterface?.onJsAppBrazeCustomEventExtension(eventName,product_id,product_name,price)
    }
    /**
     * Braze 상품 장바구니 커스텀 이벤트
     */
    @JavascriptInterface
    fun appBrazeCustomEventExtensionCart(eventName: String, product_id: String, product_name:String, quantity:String) {
        // Same shape as appBrazeCustomEventExtension, but the fourth argument is a quantity
        // instead of a price.
        Log.i(TAG, "appBrazeCustomEventExtensionCart: eventName:" + eventName +", product_id:" + product_id+", product_name:" + product_name+", quantity:" + quantity)
        (webview as ItWebView).mItWebInterface?.onJsAppBrazeCustomEventExtensionCart(eventName,product_id,product_name,quantity)
    }
    /**
     * Braze 상품 주문완료
     */
    @JavascriptInterface
    fun appBrazePurchase(productId: String, currencyCode: String, price:String, quantity:String) {
        // All four values, including the currency code and the numeric fields, reach the listener
        // as unparsed strings.
        Log.i(TAG, "appBrazePurchase: productId:" + productId +", currencyCode:" + currencyCode+", price:" + price+", quantity:" + quantity)
        (webview as ItWebView).mItWebInterface?.onJsAppBrazePurchase(productId,currencyCode,price,quantity)
    }
    /**
     * Braze 상품 주문완료 Extension
     */
    @JavascriptInterface
    fun appBrazePurchaseExtension(productId: String, currencyCode: String, price:String, quantity:String, transaction_id:String) {
        // Adds transaction_id to the appBrazePurchase arguments.
        Log.i(TAG, "appBrazePurchaseExtension: productId:" + productId +", currencyCode:" + currencyCode+", price:" + price+", quantity:" + quantity+", transaction_id:" + transaction_id)
        (webview as ItWebView).mItWebInterface?.onJsAppBrazePurchaseExtension(productId,currencyCode,price,quantity,transaction_id)
    }
    /**
     * 카테고리 열기
     */
    @JavascriptInterface
    fun appCategoryShow() {
        Log.i(TAG, "appCategoryShow:")
        (webview as ItWebView).mItWebInterface?.onJsCloseVideo()
    }

    /**
     * 앱 종료
     */
    @JavascriptInterface
    fun appClose() {
        Log.i(TAG, "appClose:")
        (webview as ItWebView).mItWebInterface?.onJsAppClose()
    }
    /**
     * 팝업 닫기 완료
     */
    @JavascriptInterface
    fun appClosePopEnd() {
        Log.i(TAG, "appClosePopEnd:")
        (webview as ItWebView).mItWebInterface?.onJsAppClosePopEnd()
    }
    /**
     * Device 정보
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun appDeviceInfo() {
        // @Throws only declares JSONException for Java callers; the body forwards to
        // onJsAppDeviceInfo without catching anything.
        Log.i(TAG, "appDeviceInfo:")
        (webview as ItWebView).mItWebInterface?.onJsAppDeviceInfo()
    }
    /**
     * Device 토큰
     */
    @JavascriptInterface
    fun appGetDeviceToken() {
        Log.i(TAG, "appGetDeviceToken")
        (webview as ItWebView).mItWebInterface?.onJsAppGetDeviceToken()
    }

    /**
     * 비디오 설정
     */
    @JavascriptInterface
    fun appSetupVideo() {
        Log.i(TAG, "appSetupVideo:")
        (webview as ItWebView).mItWebInterface?.onJsAppSetupVideo()
    }

    /**
     * Netplay Video끄기
     */
    @JavascriptInterface
    fun closeVideo() {
        Log.i(TAG, "closeVideo:")
        (webview as ItWebView).mItWebInterface?.onJsCloseVideo()
    }

    /**
     * Netplay Options Hide
     */
    @JavascriptInterface
    fun hideControl() {
        Log.i(TAG, "hideControl:")
    }

    /**
     * 푸시 사용 여부
     */
    @JavascriptInterface
    fun isAppEventPushYn(): String {
        Log.i(TAG, "isAppEventPushYn:")
        var pref = PreferFactory(context)
        // pushOn is compared with == true, so both false and null answer N; the String goes
        // straight back to the calling JavaScript.
        if (pref.pushOn==true) return "Y"
        else  return "N"
    }
    /**
     * 생체인증 사용 가능 여부
     */
    @JavascriptInterface
    fun isAvailableBioAuth() {
        Log.i(TAG, "isAvailableBioAuth:")
        (webview as ItWebView).mItWebInterface?.onJsIsAvailableBioAuth()
    }
    /**
     * 생체 인증 사용 여부 등록 정보
     */
    @JavascriptInterface
    fun isBioYn() {
        Log.i(TAG, "isBioYn:")
        (webview as ItWebView).mItWebInterface?.onJsIsBioYn()
    }
    /**
     * 앱 로그인
     */
    @JavascriptInterface
    fun loginApp(custNo: String, custName: String, iautoLogin: String) {
        // iautoLogin is passed as a String, not a Boolean, so the listener decides how to read it.
        Log.i(TAG, "loginApp: custNo:" + custNo + ", custName:" + custName+ ", iautoLogin:" + iautoLogin)
        (webview as ItWebView).mItWebInterface?.onJsLoginApp(custNo, custName, iautoLogin)
    }
    /**
     * 앱 로그아웃
     */
    @JavascriptInterface
    fun logoutApp() {
        Log.i(TAG, "logoutApp:")
        (webview as ItWebView).mItWebInterface?.onJsLogoutApp()
    }
    /**
     * 파일첨부
     */
    @JavascriptInterface
    fun onShowFileChooser(view: ItWebView?, callback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?) {
        // All three arguments, any of which may be null, are passed through to the listener's
        // onShowFileChooser.
        Log.i(TAG, "onShowFileChooser:")
        (webview as ItWebView).mItWebInterface?.onShowFileChooser(view, callback, params)
    }
    /**
     * 푸시 서비스 허용
     */
    @JavascriptInterface
    fun setAppEventPushAgree() {
        Log.i(TAG, "setAppEventPushAgree:")
        (webview as ItWebView).mItWebInterface?.onJsSetAppEventPushAgree()
    }
    @JavascriptInterface
    fun setAppEventPushAgreeResult(flag: String, no: String) {
        // flag and no are forwarded to the listener unchanged, in that order.
        Log.i(TAG, "setAppEventPushAgreeResult: flag:" + flag + ", no:" + no)
        (webview as ItWebView).mItWebInterface?.onJsSetAppEventPushAgreeResult(flag, no)
    }
    @JavascriptInterface
    fun setAppEventPushNotAgree() {
        Log.i(TAG, "setAppEventPushNotAgree:")
        (webview as ItWebView).mItWebInterface?.onJsSetAppEventPushNotAgree()
    }
    @JavascriptInterface
    fun setAppEventPushNotAgreeResult() {
        // Takes no arguments, unlike setAppEventPushAgreeResult, so the listener learns only that
        // the call happened.
        Log.i(TAG, "setAppEventPushNotAgreeResult:")
        (webview as ItWebView).mItWebInterface?.onJsSetAppEventPushNotAgreeResult()
    }
}
