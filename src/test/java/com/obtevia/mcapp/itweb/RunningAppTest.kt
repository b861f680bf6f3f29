package com.obtevia.mcapp.itweb

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.webkit.WebView
import android.content.pm.ActivityInfo
import android.os.Looper
import android.os.Process
import android.view.View
import android.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import com.obtevia.mcapp.AppEnv
import com.obtevia.mcapp.common.Global
import com.obtevia.mcapp.push.ShopntFirebaseMessagingService
import com.pririra.launcher.LauncherLinker
import com.obtevia.mcapp.receiver.MessageArrivedReceiver
import com.obtevia.mcapp.ui.MainActivity
import com.obtevia.mcapp.ui.factory.PreferFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowSettings
import org.json.JSONObject
import shopserver.ShopServer
import rpserver.RpServerStandIn
import pushserver.PushServerStandIn
import push.lib.PushManager
import util.PushUtils
import android.content.pm.Signature
import android.hardware.fingerprint.FingerprintManager
import kr.co.solveza.ionepass.lib.core.IOnePassLib
import kr.co.solveza.ionepass.lib.fido.authenticator.asm.ASMProcessorActivity
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.AssetReader
import kr.co.solveza.ionepass.lib.fido.fidoclient.FidoClientActivity
import kr.co.solveza.ionepass.verification.UserVerificationActivity
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadow.api.Shadow
import java.time.Duration

/** The page's calls through the bridge, its URL commands and pushes, on the started app. */
@RunWith(RobolectricTestRunner::class)
class RunningAppTest {
    private val server = ShopServer().useForApp()
    private val rp = RpServerStandIn(0).also { Global.IONEPASS_URL = it.url() }
    private val push = PushServerStandIn(0)
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var a: MainActivity
    private lateinit var web: ItWebView
    private lateinit var bridge: ItWebBridge

    @Before
    fun start() {
        AppEnv.asDevice()
        Global.firstMainLoadingFlag = true
        PreferFactory(app).apply { permissionUI = true; pushUI = true; appVersion = 200; token = "tok-9" }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
        controller = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        a = controller.get()
        web = a.binding.itWebView
        AppEnv.waitFor("the shop page") { shadowOf(web).lastLoadedUrl != null }
        // the page loads: what the WebView reports to its clients
        val page = shadowOf(web).lastLoadedUrl
        shadowOf(web).webViewClient.onPageStarted(web, page, null)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        shadowOf(web).webViewClient.onPageFinished(web, page)
        js()
        bridge = shadowOf(web).getJavascriptInterface(ItWebView.BRIDGE_NAME) as ItWebBridge
    }

    @After
    fun stop() { AppEnv.settle(); server.close(); rp.stop(); push.stop() }

    private fun js(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(web).lastEvaluatedJavascript
    }

    private fun url(u: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, u)

    @Test
    fun deviceTokenAndInfo() {
        bridge.appGetDeviceToken()
        assertEquals("javascript:appGetDeviceTokenResult('tok-9')", js())
        bridge.appDeviceInfo()
        assertTrue(js(), js()!!.matches(Regex("javascript:appDeviceInfoResult\\('\\{\"deviceToken\":\"tok-9\",\"deviceType\":\"android\".*\"eventPushYn\":\"0\"}'\\)")))
    }

    @Test
    fun pushAgreeWithResult() {
        bridge.setAppEventPushAgreeResult("F1", "7")
        AppEnv.waitFor("the answer") { js() == "javascript:isAppEventPushYn('Y')" }
        assertEquals("1", server.pushAgreements["tok-9"])
        assertEquals("Y", bridge.isAppEventPushYn())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("javascript:appPushSendOk(\"F1\", \"7\")", js())
    }

    @Test
    fun pushDisagreeFailingServerKeepsSetting() {
        PreferFactory(app).pushOn = true
        server.failStatus = 500
        bridge.setAppEventPushNotAgree()
        AppEnv.waitFor("the answer") { js() == "javascript:isAppEventPushYn('Y')" }
        assertTrue(PreferFactory(app).pushOn)
    }

    @Test
    fun loginThenLogout() {
        bridge.loginApp("C1", "Kim", "1")
        js()
        assertEquals("C1", PreferFactory(app).pushCustNo)
        assertTrue(PreferFactory(app).autoLogin)
        bridge.logoutApp()
        js()
        assertEquals("", PreferFactory(app).pushCustNo)
        assertFalse(PreferFactory(app).autoLogin)
    }

    @Test
    fun closeApp() {
        bridge.appClose()
        js()
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun netplayCommandsDriveThePlayer() {
        assertTrue(url("netplay://setupVideo?q={\"videoParam\":{\"default\":{\"x\":\"0\",\"y\":\"0\",\"w\":\"320\",\"h\":\"0\"}}}"))
        url("netplay://playVideo?q={\"src\":\"${server.url()}/v.mp4\",\"playerX\":null}")
        js()
        assertEquals(View.VISIBLE, a.netPlayer.visibility)
        url("netplay://playFullVideo?q={\"src\":\"${server.url()}/v.mp4\"}")
        js()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, a.requestedOrientation)
        url("netplay://playZoomVideo?q={\"src\":\"${server.url()}/v.mp4\"}")
        url("netplay://closeVideo")
        js()
        assertTrue(a.netPlayer.isZoom())
        bridge.appSetupVideo()
        assertEquals("javascript:setupVideo('view', '', '')", js())
        bridge.closeVideo()
        js()
        assertFalse(a.netPlayer.isZoom())
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.requestedOrientation)
    }

    @Test
    fun backKeyClosesVideoThenPopupThenGoesBackThenAsksToClose() {
        url("netplay://setupVideo?q={\"videoParam\":{\"default\":{\"x\":\"0\",\"y\":\"0\",\"w\":\"320\",\"h\":\"0\"}}}")
        url("netplay://playVideo?q={\"src\":\"${server.url()}/v.mp4\"}")
        js()
        a.onBackPressed()
        js()
        assertFalse(a.netPlayer.isShow())
        web.loadUrl("${server.url()}/display/deal/5")
        a.onBackPressed()
        assertEquals("javascript:closeDealPopup()", js())
        shadowOf(web).pushEntryToHistory("${server.url()}/") // pages visited
        shadowOf(web).pushEntryToHistory("${server.url()}/goods/1")
        a.onBackPressed()
        assertEquals("${server.url()}/", web.url)
        a.onBackPressed()
        assertEquals("javascript:openAppClosePopup()", js())
        a.onBackPressed()
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        idle()
        a.onBackPressed()
        js()
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun purchaseReportReachesCampaignServer() {
        PushUtils.setStringToStorage("CUSTOM_UMPC_SERVER_URL", push.url() + "umpc/", app)
        PushManager.isPushInit = false
        PushManager.getInstance().initPushConfigInfo(app) // as PushTestSupport: the config read again
        PreferFactory(app).pushCustNo = "C1"
        Global.CAMPAIN_ID = "C9"
        assertTrue(url("purchase://"))
        AppEnv.waitFor("the report") { Global.CAMPAIN_ID.isEmpty() }
        val r = push.reports.single { it.getString("PATH") == "updatePurchase" }
        assertEquals("C9 C1", r.getString("CAMPAIGN_ID") + " " + r.getString("CUST_NO"))
    }

    @Test
    fun callLauncherAgreedAtTheOverlayPermissionKeepsItsServiceAfterANewToken() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        js()
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        Robolectric.setupService(ShopntFirebaseMessagingService::class.java).onNewToken("tok-10")
        assertTrue(LauncherLinker(app).isCloudMessageForFCC(Intent().putExtra("sid", "YOUR_PRIRIRA_SID")))
    }

    @Test
    fun shopPageLoadedHidesSplashAndSendsPushSetting() {
        AppEnv.waitFor("push agreement") { server.pushAgreements["tok-9"] == "0" }
        assertEquals(View.GONE, a.binding.ivSplash.visibility)
        assertFalse(Global.firstMainLoadingFlag)
    }

    @Test
    fun pushMessageToNotificationThenTapOpensItsPage() {
        val json = JSONObject().put("aps", JSONObject().put("alert", JSONObject().put("title", "Sale").put("body", "50% off").toString()))
            .put("mps", JSONObject().put("seqno", "12").put("ext", "x|${server.url()}/event/1|||C9")).toString()
        MessageArrivedReceiver().onReceive(a, Intent(app.packageName + ".GCM_MESSAGE_ARRIVED").putExtra("JSON", json).putExtra("PSID", "p1"))
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE))
        controller.newIntent(shadowOf(n.contentIntent).savedIntent)
        AppEnv.waitFor("the pushed page") { shadowOf(web).lastLoadedUrl == "${server.url()}/event/1" }
        assertEquals("C9", Global.CAMPAIN_ID)
    }

    @Test
    fun fileChooserGivesPickedImageToPage() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var picked: Array<Uri>? = null
        shadowOf(web).webChromeClient.onShowFileChooser(web, { picked = it }, null)
        js()
        val chooser = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        assertEquals("사진 선택", chooser.intent.getCharSequenceExtra(Intent.EXTRA_TITLE))
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        js()
        assertEquals("content://media/1", picked!!.single().toString())
    }

    @Test
    fun windowOpenShowsPopupWebView() {
        val transport = web.WebViewTransport()
        val msg = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
        shadowOf(web).webChromeClient.onCreateWindow(web, false, true, msg)
        js()
        val popup = a.supportFragmentManager.findFragmentByTag("WebDialog") as ItWebDialogFragment
        assertEquals(popup.requireView().findViewById<WebView>(com.obtevia.mcapp.R.id.dialog_web), transport.webView)
    }

    @Test
    fun signInButtonGivesAccountToPage() {
        android.provider.Settings.Global.putString(app.contentResolver, "kakao_account",
            "{\"id\":42,\"email\":\"kim@example.com\",\"nickname\":\"Kim\",\"gender\":\"FEMALE\"}")
        assertTrue(url("kakaologin://"))
        AppEnv.waitFor("the account") { js()?.startsWith("javascript:onKakaoLoginByApp") == true }
        assertEquals("javascript:onKakaoLoginByApp('42', 'Kim', 'kim@example.com', 'FEMALE')", js())
    }

    @Test
    fun pcLinkOpensExternalBrowser() {
        assertTrue(url("openpc://pc.example/event/3"))
        val view = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://pc.example/event/3", view.dataString)
    }

    @Test
    fun bioStateAndAvailability() {
        PreferFactory(app).apply { bioAuth = "Y"; bioCustNo = "C1"; bioCustName = "Kim" }
        bridge.isBioYn()
        AppEnv.waitFor("bio state") { js() == "javascript:isBioYn('Y', 'C1', 'Kim')" }
        bridge.isAvailableBioAuth()
        AppEnv.waitFor("availability") { js()!!.startsWith("javascript:isAvailableBioAuth(") }
    }

    /** The next activity of [cls] the app started for a result, or null. */
    private fun next(cls: Class<*>): IntentForResult? {
        while (true) {
            val n = shadowOf(a).nextStartedActivityForResult ?: return null
            if (n.requestCode >= 0 && n.intent.component!!.className == cls.name) return n
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** The FIDO client the library started: through the ASM and, when it asks, a fingerprint; its result goes back to the app. */
    private fun fidoClient() {
        var f: IntentForResult? = null
        AppEnv.waitFor("the FIDO client") { next(FidoClientActivity::class.java).also { f = it } != null }
        val c = Robolectric.buildActivity(FidoClientActivity::class.java, f!!.intent)
        shadowOf(c.get()).setCallingPackage(app.packageName)
        c.setup(); idle()
        while (true) {
            val call = next(ASMProcessorActivity::class.java) ?: break
            val asm = Robolectric.buildActivity(ASMProcessorActivity::class.java, call.intent)
            shadowOf(asm.get()).setCallingPackage(app.packageName)
            asm.setup(); idle()
            next(UserVerificationActivity::class.java)?.let {
                val uv = Robolectric.buildActivity(UserVerificationActivity::class.java, it.intent).setup().get()
                idle()
                Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java)).authenticationSucceeds()
                idle()
                asm.get().onActivityResult(it.requestCode, Activity.RESULT_OK, shadowOf(uv).resultIntent); idle()
            }
            c.pause()
            (FidoClientActivity.procAct as FidoClientActivity).onActivityResult(call.requestCode, shadowOf(asm.get()).resultCode, shadowOf(asm.get()).resultIntent)
            c.resume(); idle()
        }
        shadowOf(a).receiveResult(f!!.intent, shadowOf(c.get()).resultCode, shadowOf(c.get()).resultIntent)
    }

    @Test
    fun bioRegisterAuthenticateDeregister() {
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "5e1f0a7c")
        val pi = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        pi.signatures = arrayOf(Signature(AssetReader.inputAsset(app, "attest.cer")))
        shadowOf(app.packageManager).setPackagesForUid(pi.applicationInfo!!.uid, app.packageName)
        Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java)).apply { setIsHardwareDetected(true); setDefaultFingerprints(1) }
        rp.facetId = IOnePassLib.getFacetID(a)
        rp.issueCodes["C1"] = "123456" // the shop page got it for the customer
        bridge.appBioReg("123456", "C1", "Kim")
        fidoClient()
        AppEnv.waitFor("registration") { js() == "javascript:appBioRegResult('Y')" }
        assertEquals("C1", PreferFactory(app).bioCustNo)
        assertEquals(1, rp.registrations["C1"]!!.size)
        bridge.appBioAuth()
        fidoClient()
        AppEnv.waitFor("authentication") { js() == "javascript:appBioAuthResult('Y')" }
        bridge.appBioDeReg()
        fidoClient()
        AppEnv.waitFor("deregistration") { js() == "javascript:appBioDeRegResult('Y')" }
        assertNull(rp.registrations["C1"])
        assertEquals("N", PreferFactory(app).bioAuth)
    }
}
