/*
 * Bridges the app's WebView to the native side of MainActivity, reacting to page lifecycle events
 * and to calls made from the page's JavaScript. Page callbacks hide the splash view and leave
 * full-screen mode. On the first main-page finish they run either the login-linked push setup or a
 * plain sync of the push agreement. Most JavaScript hooks post their work to the main looper
 * before touching views, preferences or the video player, and they send results back to the page
 * through callEvaluateJavascript. Customer number, name, push opt-in and token live in
 * PreferFactory, which is shared with the push service, the analytics user and the biometric
 * module on mActivity.
 */
package com.obtevia.mcapp.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.core.content.FileProvider
import com.obtevia.mcapp.R
import com.obtevia.mcapp.common.Global
import com.obtevia.mcapp.itweb.ItWebInterface
import com.obtevia.mcapp.itweb.ItWebView
import com.obtevia.mcapp.netplayer.NetPlayerLayout
import com.obtevia.mcapp.network.NetworkUtil
import com.obtevia.mcapp.ui.factory.DialogFactory
import com.obtevia.mcapp.ui.factory.KakaoFactory
import com.obtevia.mcapp.ui.factory.MpushFactory
import com.obtevia.mcapp.ui.factory.PreferFactory
import com.obtevia.mcapp.util.Device
import com.obtevia.mcapp.util.Log
import com.obtevia.mcapp.util.Utils
import com.braze.Braze
import callback.ResultCallback
import push.lib.PushServiceManager
import com.braze.models.outgoing.BrazeProperties
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps no state of its own beyond checkLoaded. It reads and writes fields on mActivity
 * (mOnPageStart, nhOrderCancel, mFilePathCallback, cameraPath, endPopShow, isBackCloseEnb) and
 * flags in Global, so it depends on that activity's views and launchers being ready.
 */
class MainWebInterfaceImpl(private val mActivity : MainActivity, private val mContext: Context) :
    ItWebInterface {

    private val TAG = "MainWebInterfaceImpl"
    /**
     * Set once the main page passes 70% progress, so the splash hide and full-screen exit in
     * onProgressChanged run only once per instance; nothing in this class resets it.
     */
    var checkLoaded = false

    override fun onPageStart(url: String) {
        // init
        mActivity.mOnPageStart = true

        // close the video player if it is showing
        Handler(Looper.getMainLooper()).post {
            // Posted to the main looper so the player view is touched on the UI thread whichever
            // thread calls onPageStart; the close is skipped when the player is not showing.
            if (mActivity.netPlayer.isShow()) {
                mActivity.netPlayer.setCloseVideo()
            }
        }

        // NH_APP_CHECKOUT
        if ((url.contains("/order/orderFail") || url.contains("/order/orderComp")) &&
            mActivity.nhOrderCancel) {
            // Runs only when an order result page starts while nhOrderCancel is set; the flag is
            // cleared right after, so the next such page skips this branch.
            Log.i(TAG, "onPageStart: nh card order !!!!")
            // Reassigns the user-agent with one extra trailing space, which changes the WebView
            // setting; each pass appends another space, and the flag reset below limits it to one
            // per time the flag is set.
            mActivity.binding.itWebView.settings.userAgentString = mActivity.binding.itWebView.settings.userAgentString + " "
            mActivity.nhOrderCancel =false
        }

        // Add Clear History
        if (Global.isLastPage) {
            // While Global.isLastPage is set, back history is cleared as each page starts, so back
            // navigation cannot return to earlier pages.
            mActivity.binding.itWebView.clearHistory()
        }
    }

    override fun onProgressChanged(url: String, newProgress: Int) {
        // Uses equals, so only the exact main URL (Global.DOMAIN_URL plus a trailing slash)
        // qualifies; progress 71 passes, 70 does not, and checkLoaded blocks every later call.
        if (url.equals(Global.DOMAIN_URL + "/") && newProgress > 70 && !checkLoaded) {
            Log.i(TAG, "onProgressChanged: newProgress:$newProgress")

            if (mActivity.binding.ivSplash.visibility == View.VISIBLE) {
                mActivity.binding.ivSplash.visibility = View.GONE
            }

            Handler(Looper.getMainLooper()).post {
                mActivity.processFullScreen(fullscreen = false, blackBackground = false)
            }
            checkLoaded = true
        }
    }

    override fun onPageFinish(url: String) {
        // Writes cookies set by the finished page to persistent storage.
        CookieManager.getInstance().flush()

        // init
        mActivity.mOnPageStart = false

        if (mActivity.binding.ivSplash.visibility == View.VISIBLE) {
            mActivity.binding.ivSplash.visibility = View.GONE
        }

        // Uses contains, unlike the equals in onProgressChanged, so any page under the domain
        // triggers this; mainReady only does work while Global.firstMainLoadingFlag is still true.
        if (url.contains(Global.DOMAIN_URL + "/")) {
            Handler(Looper.getMainLooper()).post {
                mActivity.processFullScreen(fullscreen = false, blackBackground = false)
                mainReady()
            }
        }

        // Down and server-error pages also leave full-screen mode; this call is made directly
        // rather than posted.
        if (url.contains("/app/down?") || url.contains("error/500")) {
            mActivity.processFullScreen(fullscreen = false, blackBackground = false)
        }
    }

    /**
     * Clears Global.firstMainLoadingFlag before its checks, so repeated page finishes do nothing.
     * onJsLoginApp and onJsLogoutApp also clear the flag, which skips these checks when the page
     * logs in or out before the main page finishes.
     */
    private fun mainReady() {
        Log.i(TAG, "mainReady: firstMainLoadingFlag: ${Global.firstMainLoadingFlag}")
        if (Global.firstMainLoadingFlag) {
            Global.firstMainLoadingFlag = false

            // background open check
            if (!PreferFactory(mContext).overlayUI) {
                // Asks for the overlay permission while the stored overlayUI preference is false.
                mActivity.drawOverlaySetting()
            }

            // autologin check
            Log.i(TAG, "getAutoLogin(): " + PreferFactory(mContext).autoLogin)
            // With auto-login stored, the push service is tied to the saved customer; otherwise
            // only the agreement state is sent to the server.
            if (PreferFactory(mContext).autoLogin) {
                processThirdPartLogin()
            } else {
                processMPushService()
            }
        }
    }

    override fun onPurchase() {
        // Reports a purchase for Global.CAMPAIN_ID only when a customer number is stored; an empty
        // number skips the call and leaves the campaign id as it is.
        val custNo = PreferFactory(mContext).pushCustNo

        Log.i(TAG, "onPurchase: custNo:" + custNo + ", Global.CAMPAIN_ID:" + Global.CAMPAIN_ID)

        if (custNo.isNotEmpty()) {
            PushServiceManager.getInstance()
                .updatePurchase(mContext, Global.CAMPAIN_ID, custNo,
                    object : ResultCallback() {
                        override fun onResult(obj: JSONObject?) {
                            // Clears the campaign id once the result arrives, so a later purchase
                            // is not reported against the same campaign.
                            Global.CAMPAIN_ID = ""
                            try {
                                // toString(1) pretty-prints with a one-space indent and can throw
                                // JSONException, hence the catch.
                                Log.i(TAG, "updatePurchase: onResult: obj:" + obj?.toString(1))
                            } catch (e: JSONException) {
                                Log.e(
                                    TAG,
                                    "JSONException: " + e.message
                                )
                            }
                        }
                    })
        }
    }

    override fun onMCAppLoginSuccess() {
        mcAppLoginSuccess()
    }

    private fun mcAppLoginSuccess() {
        Log.i(TAG, "mcAppLoginSuccess:")
    }

    /**
     * Sends the stored agreement with the token and customer number. The callback then registers
     * or unregisters the push service to match the stored pushOn, without looking at the server's
     * answer. With no token it only logs.
     */
    private fun processMPushService() {
        Log.i(TAG, "processMPushService:")

        val bAgreePush = PreferFactory(mContext).pushOn
        val token = PreferFactory(mContext).token
        if (token.isNotEmpty()) {
            NetworkUtil().callAgreePush(
                token,
                bAgreePush,
                PreferFactory(mContext).pushCustNo
            ) {
                if (bAgreePush) {
                    PushServiceManager.getInstance().registerPushService(mContext)
                } else {
                    PushServiceManager.getInstance().unregisterPushService(mContext)
                }
            }
        } else {
            Log.e(
                TAG,
                "processMPushService: device Token Not Found!!!"
            )
        }
    }

    override fun onLoginKakao() {
        Log.i(TAG, "onLoginKakao:")

        // KakaoFactory receives the WebView as well as the context, and login starts at once on
        // the calling thread.
        val kakaoFactory = KakaoFactory(mContext, mActivity.binding.itWebView)
        kakaoFactory.kakaoLogin()
    }

    override fun onNetPlay(uri: Uri) {
        if (uri.scheme.equals("netplay")) {
            if (uri.host.equals("playVideo")) {
                val queryParam = uri.getQueryParameter("q")
                Log.i(TAG, "queryParam:$queryParam")

                if (queryParam != null) {
                    mActivity.netPlayer.visibility = View.VISIBLE

                    // The video is set twice, once right away and again from onPlayerReady, so the
                    // player receives q both before and after it reports ready.
                    mActivity.netPlayer.setOnNetPlayerLayoutListener(object : NetPlayerLayout.OnNetPlayerLayoutListener{
                        override fun onPlayerReady() {
                            Log.i(TAG, "OnPlayerReady:")
                            mActivity.netPlayer.setPlayerVideo(queryParam.toString())
                        }
                    })

                    mActivity.netPlayer.setPlayerVideo(queryParam)

                    // In landscape the player opens full-screen; in portrait its size is left
                    // unchanged.
                    if (mActivity.resources.configuration.orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                        mActivity.netPlayer.setFullVideo(true)
                    }
                }
            } else if (uri.host.equals("setupVideo")) {
                val queryParam = uri.getQueryParameter("q")
                Log.i(TAG, "queryParam:$queryParam")

                if (queryParam != null) {
                    try {
                        // q must be JSON holding a videoParam key. Bad JSON or a missing key
                        // throws, which is only logged and leaves the player unchanged.
                        val obj = JSONObject(queryParam)
                        Log.i(TAG, "obj:$obj")

                        val data = obj["videoParam"].toString()
                        Log.i(TAG, "data:$data")

                        mActivity.netPlayer.setPlayerProperty(data)
                    } catch (e: Exception) {
                        Log.e(
                            TAG,
                            "Exception: " + e.message
                        )
                    }
                }
            } else if (uri.host.equals("stopVideo")) {
                mActivity.netPlayer.setPauseVideo()
            } else if (uri.host.equals("closeVideo")) {
                // A close request is ignored while the player is zoomed.
                if (!mActivity.netPlayer.isZoom()) {
                    mActivity.netPlayer.setCloseVideo()
                }
            } else if (uri.host.equals("playFullVideo")) {
                val queryParam = uri.getQueryParameter("q")

                // Unlike playVideo there is no null check here, so a missing q reaches the player
                // as the string "null" through toString.
                mActivity.netPlayer.setPlayerVideo(queryParam.toString())

                // Full-screen follows orientation both ways here: true in landscape, false in
                // portrait.
                if (mActivity.resources.configuration.orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                    mActivity.netPlayer.setFullVideo(true)
                } else {
                    mActivity.netPlayer.setFullVideo(false)
                }
            } else if (uri.host.equals("playZoomVideo")) {
                val queryParam = uri.getQueryParameter("q")

                mActivity.netPlayer.setPlayerVideo(queryParam.toString())
                mActivity.netPlayer.setZoomVideo()
            }
        }
    }

    override fun onOpenpc(url: String) {
        val uri = Uri.parse("http://$url")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        mActivity.startActivity(intent)
    }

    override fun onShowFileChooser(webView: ItWebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
        Log.i(TAG, "onShowFileChooser:")
        // A callback still pending from an earlier chooser is answered with null first, so that
        // request ends with no files before the new callback is stored.
        if (mActivity.mFilePathCallback != null) {
            mActivity.mFilePathCallback?.onReceiveValue(null)
            mActivity.mFilePathCallback = null
        }
        mActivity.mFilePathCallback = filePathCallback
        // Returning true tells WebView the request is handled; the chooser opens later, when
        // processShowFileChooser receives the permission result as bPermission.
        mActivity.useCameraPermissionLauncher.launch(mActivity.useCameraPermission)
        return true
    }

    /**
     * A denied permission ends the pending request with null. Otherwise it builds a chooser whose
     * main intent is the image picker, with camera capture added as an extra option.
     */
    fun processShowFileChooser(bPermission: Boolean) {
        Log.i(TAG, "processShowFileChooser: bPermission:$bPermission")
        if (!bPermission) {
            if (mActivity.mFilePathCallback != null) {
                mActivity.mFilePathCallback?.onReceiveValue(null)
                mActivity.mFilePathCallback = null
            }
            return
        }

        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // A temp file and a FileProvider URI are made only when some app can take the capture;
            // the file: path is stored in mActivity.cameraPath, and the URI goes in as
            // EXTRA_OUTPUT.
            if (takePictureIntent.resolveActivity(mActivity.packageManager) != null) {
                val photoFile = createImageFile()
                val photoURI = FileProvider.getUriForFile(mActivity, "com.obtevia.mcapp", photoFile);
                mActivity.cameraPath = "file:" + photoFile.getAbsolutePath();
                takePictureIntent.putExtra("PhotoPath", photoURI)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            }

            val contentSelectionIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            contentSelectionIntent.type = "image/*"

            // The capture intent is added even when no app resolved it, and in that case it
            // carries no output file.
            val intentArray = arrayOf<Intent>(takePictureIntent)

            val chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
            chooserIntent.putExtra(Intent.EXTRA_TITLE, mActivity.getString(R.string.chooser_intent_title))
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

            mActivity.chooserActivityLauncher.launch(chooserIntent)
        } catch (e: Exception) {
            Log.e(
                TAG,
                "Exception: " + e.message
            )
        }
    }

    /**
     * Creates an empty .jpg in the public Pictures directory, named img_ plus a yyyyMMdd_HHmmss
     * stamp, an underscore and the random suffix createTempFile adds; IOException passes to the
     * caller.
     */
    @SuppressLint("SimpleDateFormat")
    @Throws(IOException::class)
    fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "img_" + timeStamp + "_";
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        val imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    override fun onJsCloseVideo() {
        Handler(Looper.getMainLooper()).post {
            // When offline, this shows the unstable-network dialog instead of closing the player.
            if (!Utils().isNetworkConnected(mContext)) {
                DialogFactory(mContext).dialogNetworkUnstable()
            } else {
                mActivity.netPlayer.setCloseVideo()
            }
        }
    }

    override fun onJsSetAppEventPushAgree() {
        // Both plain agree and not-agree pass mode false with an empty flag and no, so the page
        // only gets isAppEventPushYn back, never appPushSendOk or appPushSendfail.
        Handler(Looper.getMainLooper()).post { agreePush(true, false, "", "") }
    }

    override fun onJsSetAppEventPushNotAgree() {
        Handler(Looper.getMainLooper()).post { agreePush(false, false, "", "") }
    }

    override fun onJsAppGetDeviceToken() {
        // The token is read on the calling thread, and only the JavaScript call is posted.
        val getToken = PreferFactory(mContext).token
        Handler(Looper.getMainLooper()).post {
            mActivity.binding.itWebView.callEvaluateJavascript("javascript:appGetDeviceTokenResult('%s')", getToken)
        }
    }

    override fun onJsAppDeviceInfo() {
        // eventPushYn is "1" or "0" here, unlike the "Y" or "N" that callbackAgreePushResult
        // sends.
        val jsonObject = JSONObject()
        jsonObject.put("deviceToken", PreferFactory(mContext).token)
        jsonObject.put("deviceType", "android")
        jsonObject.put("deviceOs", Build.VERSION.RELEASE)
        jsonObject.put("deviceModel", Utils().getDeviceName())
        jsonObject.put("uuid", Device().getUUID(mContext))
        jsonObject.put("eventPushYn", if (PreferFactory(mContext).pushOn) "1" else "0")
        val obj = jsonObject.toString()

        Handler(Looper.getMainLooper()).post { mActivity.binding.itWebView.callEvaluateJavascript("javascript:appDeviceInfoResult('%s')", obj) }
    }

    override fun onJsAppClosePopEnd() {
        // Clears the activity's end-popup and back-close flags on the UI thread.
        Handler(Looper.getMainLooper()).post {
            mActivity.endPopShow = false
            mActivity.isBackCloseEnb = false
        }
    }

    override fun onJsAppClose() {
        // Ends the process outright without finishing the activity.
        Handler(Looper.getMainLooper()).post { android.os.Process.killProcess(android.os.Process.myPid()) }
    }

    override fun onJsLoginApp(custNo: String, custName: String, iautoLogin: String) {
        Handler(Looper.getMainLooper()).post {
            // Clearing the flag stops mainReady from running its startup push setup after a login
            // driven by the page.
            Global.firstMainLoadingFlag = false

            loginApp(custNo, custName, iautoLogin)
        }
    }

    override fun onJsLogoutApp() {
        Handler(Looper.getMainLooper()).post {
            Global.firstMainLoadingFlag = false

            // Clears the stored identity and auto-login; push registration and the analytics user
            // are not changed here.
            PreferFactory(mContext).pushCustNo = ""
            PreferFactory(mContext).pushCustName = ""
            PreferFactory(mContext).autoLogin = false
        }
    }

    /**
     * Stores the customer, with auto-login true only for "1". If the stored bioCustNo differs from
     * the new customer (for example A stored and B logging in), it removes the biometric
     * registration and clears its fields. An empty bioCustNo skips that check. Push and analytics
     * are updated afterwards.
     */
    private fun loginApp(custNo: String, custName: String, autoLogin: String) {
        Log.i(TAG, "loginApp:")

        PreferFactory(mContext).pushCustNo = custNo
        PreferFactory(mContext).pushCustName = custName
        PreferFactory(mContext).autoLogin = (autoLogin == "1")

        // just after login (init)
        val bioCustNo = PreferFactory(mContext).bioCustNo
        if (bioCustNo.isNotEmpty()) {
            if (custNo != bioCustNo) {
                Log.i(
                    TAG,
                    "loginApp: init - local phone, ionepass server"
                )
                mActivity.mIOnePass.requestDeRegistration()
                PreferFactory(mContext).bioAuth = "N"
                PreferFactory(mContext).bioCustNo = ""
                PreferFactory(mContext).bioCustName = ""
                // Queries the biometric state again after the reset.
                mActivity.mIOnePass.isBioYn()
            }
        }

        processThirdPartLogin()
    }

    /**
     * Switches the analytics user to the stored customer. If pushOn is true it registers that
     * customer with the push service and refreshes its session; otherwise it unregisters. With
     * pushOn true but no customer number, nothing is sent to the push service.
     */
    private fun processThirdPartLogin() {
        Log.i(TAG, "processThirdPartLogin:")

        // analytics user change
        val getCustNo = PreferFactory(mContext).pushCustNo
        if (getCustNo.isNotEmpty()) {
            Braze.getInstance(mContext).changeUser(getCustNo)
        }

        // mpush
        val bAgreePush: Boolean = PreferFactory(mContext).pushOn
        val getCustName: String = PreferFactory(mContext).pushCustName
        if (bAgreePush) {
            if (getCustNo.isNotEmpty()) {
                PushServiceManager.getInstance().registerServiceAndUser(mContext, getCustNo, getCustName)
                PushServiceManager.getInstance()
                    .updateSession(mContext, getCustNo, object : ResultCallback() {
                        override fun onResult(obj: JSONObject) {
                            try {
                                Log.i(TAG, obj.toString(1))
                            } catch (e: JSONException) {
                                Log.e(
                                    TAG,
                                    "JSONException: " + e.message
                                )
                            }
                        }
                    })
            }
        } else {
            PushServiceManager.getInstance().unregisterPushService(mContext)
        }
    }

    override fun onJsSetAppEventPushAgreeResult(flag: String, no: String) {
        Handler(Looper.getMainLooper()).post { agreePush(true, true, flag, no) }
    }

    override fun onJsSetAppEventPushNotAgreeResult() {
        Handler(Looper.getMainLooper()).post { agreePush(false, false, "", "") }
    }

    /**
     * Runs three checks in order: OS notifications for the given channel, then the stored token,
     * then the server call. Every path shown ends in callbackAgreePushResult, so the page hears
     * the current Y/N state. mode is true only for onJsSetAppEventPushAgreeResult.
     */
    private fun agreePush(
        eventPushYn: Boolean,
        mode: Boolean,
        flag: String,
        no: String
    ) {
        Log.i(TAG, "agreePush: eventPushYn:$eventPushYn")

        // save to server and prefer

        // 0. check Noti power
        val bPush = MpushFactory().areNotificationsEnabled(mContext, "shopnt_push")
        if (!bPush) {
            MpushFactory().alertPushSetting(mContext)
            callbackAgreePushResult()
            return
        }

        // 1. gcm
        val token = PreferFactory(mContext).token
        Log.i(TAG, "agreePush: token:$token")
        if (token.isEmpty()) {
            Log.e(
                TAG,
                "agreePush: token is empty!!!"
            )
            callbackAgreePushResult()
            return
        }

        // 2. api
        val custNo = PreferFactory(mContext).pushCustNo
        // The server gets the requested value, not the stored one, and pushOn changes only after a
        // 200 status.
        NetworkUtil().callAgreePush(
            token,
            eventPushYn,
            custNo
        ) { response ->
            if (response?.resultData != null && response.resultData?.status == 200) {
                // 3. mpush
                if (eventPushYn) {
                    val custName = PreferFactory(mContext).pushCustName
                    // save
                    PreferFactory(mContext).pushOn = true
                    Utils().setAgreePushDate(mContext)

                    // With a customer number, push is bound to that user and its session
                    // refreshed; without one, only the device is registered.
                    if (custNo.isNotEmpty()) {
                        PushServiceManager.getInstance()
                            .registerServiceAndUser(mContext, custNo, custName)
                        PushServiceManager.getInstance()
                            .updateSession(mContext, custNo, object : ResultCallback() {
                                override fun onResult(obj: JSONObject) {
                                    try {
                                        Log.i("result", obj.toString(1))
                                    } catch (e: JSONException) {
                                        Log.e(
                                            TAG,
                                            "JSONException: " + e.message
                                        )
                                    }
                                }
                            })
                    } else {
                        PushServiceManager.getInstance().registerPushService(mContext)
                    }
                } else {
                    // save
                    PreferFactory(mContext).pushOn = false
                    PushServiceManager.getInstance().unregisterPushService(mContext)
                }
                // The page gets the new Y/N state first. The alert follows on the main looper, and
                // in mode true its callback calls appPushSendOk with flag and no quoted as JSON
                // strings.
                callbackAgreePushResult()
                Handler(Looper.getMainLooper()).post {
                    MpushFactory()
                        .alertEventPushAgree(mContext, eventPushYn
                        ) {
                            if (mode) {
                                mActivity.binding.itWebView.callEvaluateJavascript("javascript:appPushSendOk(%s, %s)",
                                    JSONObject.quote(flag),
                                    JSONObject.quote(no)
                                )
                            }
                        }
                }
            } else {
                // A null response or a non-200 status leaves pushOn unchanged; in mode true the
                // page also gets appPushSendfail.
                callbackAgreePushResult()
                if (mode) {
                    mActivity.binding.itWebView.callEvaluateJavascript("javascript:appPushSendfail()")
                }
            }
        }
    }

    // reports the current event push setting back to the web page
    private fun callbackAgreePushResult() {
        Log.i(TAG, "callbackAgreePushResult:")

        val pushYn = if (PreferFactory(mContext).pushOn) "Y" else "N"
        mActivity.binding.itWebView.callEvaluateJavascript("javascript:isAppEventPushYn('%s')", pushYn)
    }

    override fun onJsAppBrazeCustomEventExtensionCart(eventName: String, product_id: String, product_name: String, quantity: String) {
        // With all three product fields empty, only the event name is logged. If any one is
        // filled, all three are attached as string properties, empty ones included.
        if (product_id.isEmpty() && product_name.isEmpty() && quantity.isEmpty()) {
            Braze.getInstance(mContext).logCustomEvent(eventName)
        } else {
            val eventProperties = BrazeProperties()
            eventProperties.addProperty("product_id", product_id)
            eventProperties.addProperty("product_name", product_name)
            eventProperties.addProperty("quantity", quantity)
            Braze.getInstance(mContext).logCustomEvent(eventName, eventProperties)
        }
    }

    override fun onJsAppBrazeCustomEventExtension(eventName: String, product_id: String, product_name: String, price: String) {
        // Same rule as the cart variant, with price in place of quantity.
        if (product_id.isEmpty() && product_name.isEmpty() && price.isEmpty()) {
            Braze.getInstance(mContext).logCustomEvent(eventName)
        } else {
            val eventProperties = BrazeProperties()
            eventProperties.addProperty("product_id", product_id)
            eventProperties.addProperty("product_name", product_name)
            eventProperties.addProperty("price", price)
            Braze.getInstance(mContext).logCustomEvent(eventName, eventProperties)
        }
    }

    override fun onJsAppBrazeCustomEvent(eventName: String) {
        Braze.getInstance(mContext).logCustomEvent(eventName)
    }

    override fun onJsAppBrazePurchaseExtension(productId: String, currencyCode: String, price: String, quantity: String, transaction_id: String) {
        val purchaseProperties = BrazeProperties()
        purchaseProperties.addProperty("transaction_id", transaction_id)
        // price and quantity must be whole-number strings: "1990" and "2" log a BigDecimal of 1990
        // and a quantity of 2, while "19.90" makes toInt throw NumberFormatException, which
        // reaches the caller.
        Braze.getInstance(mContext).logPurchase(productId, currencyCode, BigDecimal(price.toInt()), quantity.toInt(), purchaseProperties)
    }

    override fun onJsAppBrazePurchase(productId: String, currencyCode: String, price: String, quantity: String) {
        // Same integer parsing as the extended variant, but with no transaction_id property.
        Braze.getInstance(mContext).logPurchase(productId, currencyCode, BigDecimal(price.toInt()), quantity.toInt())
    }

    override fun onJsIsAvailableBioAuth() {
        // The biometric hooks call mIOnePass directly on the calling thread, without a main-looper
        // post.
        mActivity.mIOnePass.isBioAvailable()
    }

    override fun onJsIsBioYn() {
        mActivity.mIOnePass.isBioYn()
    }

    override fun onJsAppBioAuth() {
        mActivity.mIOnePass.requestAuthentication()
    }

    override fun onJsAppBioDeReg() {
        mActivity.mIOnePass.requestDeRegistration()
    }

    override fun onJsAppBioReg(issueCode: String, custNo: String, custName: String) {
        mActivity.mIOnePass.requestRegistration(issueCode, custNo, custName)
    }

    override fun onJsAppSetupVideo() {
        Handler(Looper.getMainLooper()).post {
            // Asks the page to run setupVideo with 'view' and two empty arguments, posted so the
            // WebView is used on the UI thread.
            mActivity.binding.itWebView.callEvaluateJavascript("javascript:setupVideo('view', '', '')")
        }
    }
}
