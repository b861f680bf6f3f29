/*
 * Runs the app's single main screen, a full-screen WebView shop with a splash image, a video
 * overlay and several SDK hooks. Startup is a chain of callbacks: onCreate stores any push or
 * deep-link URL from the launch intent, and the chain then runs a root check, a server version
 * check, a permission explainer, the phone-state permission request and the push-consent dialog
 * before initMain builds the web view. A failure or refusal along the way shows a dialog and ends
 * the chain there. Pending URLs pass through PreferFactory so they survive this chain and are
 * consumed once. Later intents, back presses and file-chooser results all act on the same
 * binding.itWebView.
 */
package com.obtevia.mcapp.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.ViewPropertyTransition
import com.pririra.launcher.LauncherLinker
import com.obtevia.mcapp.Api.AccountApi
import com.obtevia.mcapp.R
import com.obtevia.mcapp.common.Global
import com.obtevia.mcapp.databinding.ActivityMainBinding
import com.obtevia.mcapp.netplayer.NetPlayerLayout
import com.obtevia.mcapp.network.NetworkUtil
import com.obtevia.mcapp.ui.factory.DeepLinkFactory
import com.obtevia.mcapp.ui.factory.DialogFactory
import com.obtevia.mcapp.ui.factory.DrawOverlaysFactory
import com.obtevia.mcapp.ui.factory.IOnePassFactory
import com.obtevia.mcapp.ui.factory.MpushFactory
import com.obtevia.mcapp.ui.factory.PreferFactory
import com.obtevia.mcapp.ui.factory.SplashImageFactory
import com.obtevia.mcapp.util.Log
import com.obtevia.mcapp.util.Utils
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import push.lib.PushServiceManager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class MainActivity : AppCompatActivity() {
    internal val TAG = MainActivity::class.simpleName.toString()
    lateinit var binding: ActivityMainBinding
    lateinit var mContext: Context
    var nhOrderCancel = false
    /**
     * Armed one second after the close popup opens; only then can a second back press end the
     * process.
     */
    var isBackCloseEnb = false
    /**
     * True once backKeyCloseApp has asked the page to open its close popup.
     */
    var endPopShow = false

    // Permission
    val phoneStatePermission = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
        arrayOf(
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_PHONE_STATE
        )
    } else {
        arrayOf(
            Manifest.permission.READ_PHONE_STATE
        )
    }
    /**
     * Continues to the push dialog only when every requested permission was granted. Any denial
     * shows the essential-permission dialog, and the startup chain stops there.
     */
    private val phoneStatePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            if (permissions.all { it.value }) {
                showPushDialog()
            } else {
                DialogFactory(mContext).dialogPermissionDeniedEssential()
            }
        }

    /**
     * Below API 30 the camera request also asks for external storage write.
     */
    val useCameraPermission = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
        arrayOf(
            Manifest.permission.CAMERA
        )
    } else {
        arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * Needs mMainWebInterfaceImpl, which exists only after initMainWebView; processShowFileChooser
     * receives true only when all permissions were granted.
     */
    val useCameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            if (permissions.all { it.value }) {
                mMainWebInterfaceImpl.processShowFileChooser(true)
            } else {
                mMainWebInterfaceImpl.processShowFileChooser(false)
            }
        }

    // 사진 촬영 후 결과가 돌아왔을 때 실행될 로직
    val chooserActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { res ->
        if (res.resultCode == RESULT_OK) {
            val sData = res.data
            // When no data Intent comes back, the result is taken to be the photo written to
            // cameraPath.
            if (sData == null) {    // camera
                val mResultUris = Array(1) { Uri.parse(cameraPath) }
                mFilePathCallback?.onReceiveValue(mResultUris)
            } else {
                val result = sData.data
                if (mFilePathCallback != null) {
                    // A picked item's URI wins; cameraPath is the fallback when the returned
                    // Intent holds no URI.
                    val results = arrayOf(result ?: Uri.parse(cameraPath)) // 사진 URI가 담긴 배열 생성
                    mFilePathCallback?.onReceiveValue(results)
                }
            }
            // The callback is dropped after one answer, so a later chooser result cannot reach a
            // stale WebView request.
            mFilePathCallback = null
        } else {
            // A null value reports a cancelled choice to the WebView.
            mFilePathCallback?.onReceiveValue(null)
            mFilePathCallback = null
        }
    }

    lateinit var mMainWebInterfaceImpl: MainWebInterfaceImpl
    var mOnPageStart = false
    var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    var cameraPath  = ""
    var mFullMode = false

    /**
     * Grant state is read from Settings.canDrawOverlays and not from the result code. When
     * granted, it records the service agreement and initialises the launcher SDK again.
     */
    private val requestOverlayIntent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        Log.i(TAG, "requestOverlayIntent:")
        if (Settings.canDrawOverlays(this)) {
            val data = it.data
            Log.i(TAG, "requestOverlayIntent: data: $data")
            launcherLinker.setServiceAgreement(getString(R.string.app_name), "YOUR_PRIRIRA_SID", true)
            launcherLinker.initPririraSDK("YOUR_PRIRIRA_SID", Global.PRIRIRA_ACCESS_SERVER)
        }
    }

    /**
     * Order matters here. mainActivity is set before anything can fail, and the theme is set
     * before inflation. The binding must exist before processFullScreen, which attaches an insets
     * listener to binding.root on API 30 and above.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate:")
        mainActivity = this
        setTheme(R.style.Theme_Shopntandroid)
        // Hardware acceleration is cleared for the window only on API 23 and below.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {     // 웹뷰 하드웨어 가속 사용 해제 (API 23 이하)
            Log.i(TAG, "API:${android.os.Build.VERSION.SDK_INT}\nclearFlags(FLAG_HARDWARE_ACCELERATED)")
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        }
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mContext = this@MainActivity
        // Starts edge to edge: bars hidden and no black background.
        processFullScreen(true, false)
        initOnCreate()
    }

    /**
     * The launch-intent URLs are saved first because the web view is created only at the end of
     * the permission chain.
     */
    private fun initOnCreate(){
        Log.i(TAG, "initOnCreate:")
        processDelayLoadUrl(intent)
        setSplashImage()
        // An expired push agreement clears both flags. This lets showPushDialog ask again, but
        // only while the stored appVersion is still 0.
        if (Utils().isExpiredAgreePushDate(mContext)) {
            PreferFactory(mContext).pushOn = false
            PreferFactory(mContext).pushUI = false
        }
        // Starts the startup chain: root check, version check, permissions, push consent,
        // initMain.
        checkRootedDevice()
        Log.i(TAG, "initPushServer:")
        PushServiceManager.getInstance().initPushServer(mContext)
    }

    /**
     * All three handlers run on the same intent. Push and Firebase both write pushURL, so when
     * both yield a URL the later callback wins. The deep-link URL is kept in its own preference.
     */
    private fun processDelayLoadUrl(intent: Intent?) {
        Log.i(TAG, "processDelayLoadUrl: intent:$intent")
        intent?.let {
            DeepLinkFactory().handlePushIntent(this, it) { delayUrl ->
                if(delayUrl.isNotEmpty()) PreferFactory(mContext).pushURL = delayUrl
            }
            DeepLinkFactory().airbridgeDeeplink(this, it) { delayUrl ->
                Log.i(TAG, "airbridgeDeeplink: url:($delayUrl)")
                if(delayUrl.isNotEmpty()) PreferFactory(mContext).deepLinkURL = delayUrl
            }
            DeepLinkFactory().firebaseDeepLink(this, it) { delayUrl ->
                Log.i(TAG, "firebaseDeepLink: url:($delayUrl)")
                if(delayUrl.isNotEmpty()) PreferFactory(mContext).pushURL = delayUrl
            }
        }
    }

    /**
     * Tries the sources in turn and moves to the next one only when the previous yields an empty
     * URL. Each branch ends in one initMainWebView call. The last branch loads even with an empty
     * URL, which falls back to the home page. A null intent loads at once.
     */
    private fun processMainDelayLoadUrl(intent: Intent?) {
        Log.i(TAG, "processDelayLoadUrl: intent:$intent")
        intent?.let {
            DeepLinkFactory().handlePushIntent(this, it) { delayUrl ->
                if(delayUrl.isNotEmpty()){
                    PreferFactory(mContext).pushURL = delayUrl
                    initMainWebView()
                } else {
                    DeepLinkFactory().airbridgeDeeplink(this, it) { delayUrl ->
                        Log.i(TAG, "airbridgeDeeplink: url:($delayUrl)")
                        if(delayUrl.isNotEmpty()){
                            PreferFactory(mContext).deepLinkURL = delayUrl
                            initMainWebView()
                        } else {
                            DeepLinkFactory().firebaseDeepLink(this, it) { delayUrl ->
                                Log.i(TAG, "firebaseDeepLink: url:($delayUrl)")
                                if(delayUrl.isNotEmpty()) PreferFactory(mContext).pushURL = delayUrl
                                initMainWebView()
                            }
                        }
                    }
                }
            }
        } ?: initMainWebView()
    }

    /**
     * handles the New Intent
     */
    private fun processDirectLoadUrl(intent: Intent?) {
        Log.i(TAG, "processDirectLoadUrl: intent:$intent")
        // Unlike processDelayLoadUrl, nothing is stored: each non-empty URL loads straight into
        // the existing web view. If several sources yield a URL, each load replaces the previous
        // one.
        intent?.let {
            DeepLinkFactory().handlePushIntent(this, it) { url ->
                Log.i(TAG, "firebaseDeepLink: url:($url)")
                if (url.isNotEmpty()) {
                    binding.itWebView.loadUrlPage(url)
                }
            }
            DeepLinkFactory().firebaseDeepLink(this, it) { gotoUrl ->
                Log.i(TAG, "firebaseDeepLink: url:($gotoUrl)")
                if (gotoUrl.isNotEmpty()) {
                    binding.itWebView.loadUrlPage(gotoUrl)
                }
            }
            DeepLinkFactory().airbridgeDeeplink(this, it) { gotoUrl ->
                Log.i(TAG, "airbridgeDeeplink: url:($gotoUrl)")
                if (gotoUrl.isNotEmpty()) {
                    binding.itWebView.loadUrlPage(gotoUrl)
                }
            }
        }
    }

    /**
     * 루팅체크 --> 앱버전 체크
     */
    private fun checkRootedDevice() {
        Log.i(TAG, "checkRootedDevice:")
        // A rooted device gets a dialog and the chain stops; only other devices go on to the
        // version check.
        if (Utils().checkRootPermission()) {
            DialogFactory(mContext).dialogRootedDevice()
        } else {
            checkAppVersion()
        }
    }

    private fun checkAppVersion() {
        Log.i(TAG, "versionCheck:")
        // A null response means the request failed, and a non-200 status is treated the same way.
        // Both show the network dialog and end the chain.
        NetworkUtil().callGetServerVersion("01") { versionCheck ->
            if (versionCheck == null) {
                DialogFactory(mContext).dialogNetworkUnstable()
                return@callGetServerVersion
            }
            if (versionCheck.resultData.status == 200) { // success
                val localVersion = Utils().getVersionName(mContext)
                val appVersion = versionCheck.resultData.appVersion
                // Stored globally before any comparison, so it is set even when a mandatory update
                // follows.
                Global.LATEST_APPLICATION_VERSION = appVersion
                val minVersion = versionCheck.resultData.appMinVersion
                Log.i(TAG, "app: localVersion: $localVersion")
                Log.i(TAG, "server: appVersion:$appVersion, minVersion:$minVersion")
                // A positive compareVersion(minVersion, localVersion) shows the mandatory update
                // dialog and ends the chain. Every other result goes on to showPermissionDialog.
                if (AccountApi.compareVersion(minVersion, localVersion) > 0) {
                    DialogFactory(mContext).dialogUpdateApp(true)   // 필수 업데이트
                } else {
                    if (AccountApi.compareVersion(appVersion, localVersion) > 0 && AccountApi.compareVersion(minVersion, localVersion) < 0) {
                        showPermissionDialog()    // 선택 업데이트
                    } else {
                        showPermissionDialog()  // 업데이트 없음
                    }
                }
            } else  DialogFactory(mContext).dialogNetworkUnstable()
        }
    }

    /**
     * 푸시 사용자 동의 설정
     */
    private fun showPushDialog() {
        // A non-zero appVersion preference works as a marker that consent was already asked, so
        // the dialog is skipped. The dialog itself sets the marker to 200. Each path leads to
        // initMain, and the dialog path reaches it only after a click.
        Log.i(TAG, "showPushDialog: getPushUI: ${PreferFactory(mContext).pushUI}")
        if (PreferFactory(mContext).appVersion != 0) {
            PreferFactory(mContext).pushUI = true
            initMain()
        } else if (!PreferFactory(mContext).pushUI) {
            PreferFactory(mContext).pushUI = true
            PreferFactory(mContext).appVersion = 200
            val pushDialogFragment = PushDialogFragment()
            pushDialogFragment.setPushDlgIf(object : PushDialogFragment.PushDlgIf {
                override fun onClick(pushResult: String) {
                    if (pushResult == "Y") {
                        // The preference writes are posted to the main looper, so they run after
                        // the initMain call below has already started within this click.
                        val handler = Handler(Looper.getMainLooper())
                        handler.post(Runnable {
                            MpushFactory().pushMessage(mContext, "Y")
                            PreferFactory(mContext).pushOn = true
                            Utils().setAgreePushDate(mContext)
                        })
                    } else if (pushResult == "N") {
                        val handler = Handler(Looper.getMainLooper())
                        handler.post(Runnable {
                            MpushFactory().pushMessage(mContext, "N")
                            PreferFactory(mContext).pushOn = false
                        })
                    }
                    initMain()
                }
            })

            // If showing the fragment throws, only a log is written and initMain is not reached
            // from this path.
            try {
                pushDialogFragment.show(supportFragmentManager, "PushDialog")
            } catch (e: Exception) {
                Log.e(TAG, "e: ${e.message}")
            }
        } else {
            initMain()
        }
    }

    /**
     * 업데이트 노출 날짜를 저장하고 체크해서 24시간 후에 노출되게 함.
     */
    @Throws(ParseException::class)
    fun checkUpdatePopDate(): Boolean {
        // Returns true at most once per 24 hours and stores the current time whenever it does. The
        // difference is whole hours, truncated: shown 30 hours ago gives 108,000,000 ms /
        // 3,600,000 = 30, which is not below 24, so it returns true and resets the time. After
        // 23.9 hours it gives 23 and returns false. A missing or short value counts as never
        // shown. A malformed 14+ character value makes parse throw ParseException.
        val updateShowDate = PreferFactory(mContext).updateShowDate
        val dateFormat = SimpleDateFormat("yyyyMMddHHmmss")
        val date1: Date
        val date2: Date
        if (updateShowDate != null && updateShowDate.length >= 14) {
            Log.d(TAG, "선택적 업데이트 다이어로그 체크 : $updateShowDate")
            date1 = Date()
            date2 = dateFormat.parse(updateShowDate)
            val diff: Long = date1.time - date2.time
            val diffDays: Long = diff / (60 * 60 * 1000)
            Log.d(TAG, "업데이트 팝업을 보인 날짜 : $updateShowDate")
            Log.d(TAG, "현재 : ${dateFormat.format(Date())}")
            Log.d(TAG, "두 날짜간의 차이(시간) : $diffDays")
            if (diffDays < 24) {
                return false
            } else {
                PreferFactory(mContext).updateShowDate = dateFormat.format(Date())
                return true
            }
        } else {
            PreferFactory(mContext).updateShowDate = dateFormat.format(Date())
            Log.d(TAG, "선택적 업데이트 다이어로그 체크 : 비어있음")
            return true
        }
    }

    /**
     * The player is created before the web view is wired, and launcherLinker before anything uses
     * it. mIOnePass is set last; onActivityResult checks isInitialized because results can arrive
     * earlier.
     */
    private fun initMain() {
        Log.i(TAG, "initMain:")
        initializePlayer()
        initPririRa()
        checkAutoLogin()
        // A URL already saved loads at once; otherwise the intent is read again, this time through
        // the chained handlers that end in initMainWebView.
        if (isAfterLoadUrl()) {
            initMainWebView()
        } else {
            processMainDelayLoadUrl(intent)
        }
        MpushFactory().initNotificationChannel(mContext)
        mIOnePass = IOnePassFactory(mContext, binding.itWebView)
        mIOnePass.isAuthenticated()
    }

    internal fun initMainWebView() {
        Log.i(TAG, "initMainWebView:")
        // The user agent gains a tag and the app's version name.
        binding.itWebView.initItWebView()
        binding.itWebView.setUserAgent(";examplestoreappaos;appVersion=${Utils().getVersionName(mContext)}")
        // Consumes the saved URL, so a second call to this method opens the home page instead.
        val getAfterLoadUrl = getAfterLoadUrl()
        if (getAfterLoadUrl.isNotEmpty()) {
            binding.itWebView.loadUrlPage(getAfterLoadUrl)
        } else {
            binding.itWebView.loadUrlPage("${Global.DOMAIN_URL}/")
        }

        // A new interface object is attached after every call; the camera permission result
        // depends on this field.
        mMainWebInterfaceImpl = MainWebInterfaceImpl(this, mContext)
        binding.itWebView.setItWebInterface(mMainWebInterfaceImpl)
    }

    private fun initPririRa() {
        Log.i(TAG, "initPririRa:")
        try {
            // The listener only logs the SDK's codes and messages.
            launcherLinker = LauncherLinker(mContext) { listenerCode, listenerMessage -> Log.i(TAG, "LauncherListener: code:$listenerCode, msg:$listenerMessage") }
        } catch (e: Exception) {
            Log.e(TAG, "Exception: ${e.message}")
        }
        launcherLinker.initPririraSDK("YOUR_PRIRIRA_SID", Global.PRIRIRA_ACCESS_SERVER)
    }

    private fun checkAutoLogin() {
        Log.i(TAG, "checkAutoLogin:")
        // Session cookies are cleared on every start while auto-login is off, so the site begins
        // without the previous session.
        if (!PreferFactory(mContext).autoLogin) {  // 자동로그인 해제로 세션 쿠기 삭제
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeSessionCookies { Log.i(TAG, "checkAutoLogin: cookieManager.removeSessionCookies: it: $it") }
        }
    }

    /**
     * The push URL beats the deep link. The returned value is blanked so it loads once, while the
     * other stays stored. With both set, the push URL is returned now and the deep link is
     * returned by the next call.
     */
    private fun getAfterLoadUrl(): String {
        Log.i(TAG, "getAfterLoadUrl:")
        val getPushURL = PreferFactory(mContext).pushURL
        Log.i(TAG, "getAfterLoadUrl: getPushURL:($getPushURL)")
        if(getPushURL.isNotBlank()){
            PreferFactory(mContext).pushURL = ""
            return getPushURL
        }
        val getDeepLinkURL = PreferFactory(mContext).deepLinkURL
        Log.i(TAG, "getAfterLoadUrl: getDeepLinkURL:($getDeepLinkURL)")
        if(getDeepLinkURL.isNotBlank()){
            PreferFactory(mContext).deepLinkURL = ""
            return getDeepLinkURL
        }
        return ""
    }

    /**
     * Same priority as getAfterLoadUrl, but it only peeks and clears nothing.
     */
    private fun isAfterLoadUrl(): Boolean {
        Log.i(TAG, "isAfterLoadUrl:")
        val getPushURL = PreferFactory(mContext).pushURL
        Log.i(TAG, "isAfterLoadUrl: getPushURL:($getPushURL)")
        if(getPushURL.isNotBlank()) return true
        val getDeepLinkURL = PreferFactory(mContext).deepLinkURL
        Log.i(TAG, "isAfterLoadUrl: getDeepLinkURL:($getDeepLinkURL)")
        if(getDeepLinkURL.isNotBlank()) return true
        return false
    }

    private fun setSplashImage(){
        Log.i(TAG, "setSplashImage:")
        val kenBurnEffect: ViewPropertyTransition.Animator = ViewPropertyTransition.Animator { view: View ->     // 켄 번스 효과를 정의하는 Animator 생성 (자연스럽고 우아한 이미지 효과)
            view.animate()      // 뷰의 애니메이션 속성을 설정
                .scaleX(1.06f)      // X축 크기 조절: 뷰를 X축 기준으로 1.06배 크기로 확대
                .scaleY(1.06f)      // Y축 크기 조절: 뷰를 Y축 기준으로 1.06배 크기로 확대
                .setDuration(1000)      // 애니메이션 지속 시간: 1000밀리초(1초) 동안 애니메이션 실행
                .start()                // 애니메이션 시작
        }
        val splashImageFactory = SplashImageFactory(this)       // 스플래시 이미지 팩토리 초기화 (스플래시 이미지를 관리)
        // A null URI leaves the splash view as it is; a failed load shows the default splash
        // drawable.
        splashImageFactory.getSplashImage { imageUri ->     // 이미지 URI 가져오기 (비동기 처리 후 URI 반환)
            imageUri?.let {     // URI가 null이 아닌 경우에만 실행
                Glide.with(this)        // Glide 이미지 로딩 라이브러리 사용 시작(Context: 현재 엑티비티)
                    .load(imageUri)       // 이미지 URI를 로드
                    .error(R.drawable.bg_splash_default)
                    .transition(GenericTransitionOptions.with(kenBurnEffect))     // 켄 번스 애니메이션 설정
                    .into(binding.ivSplash)            // 스플래시 화면용 ImageView에 결과를 출력
            }
        }

    }

    /**
     * Show NetPlayer-Video
     */
    lateinit var netPlayer: NetPlayerLayout
    lateinit var mIOnePass: IOnePassFactory
    lateinit var launcherLinker: LauncherLinker
    /**
     * Adds a full-size overlay to the root, hidden until a video is shown; each call adds another
     * layout.
     */
    private fun initializePlayer() {
        Log.i(TAG, "initializePlayer: entered")
        netPlayer = NetPlayerLayout(mContext)
        netPlayer.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        binding.root.addView(netPlayer)
        netPlayer.visibility = View.GONE
        netPlayer.setMainWebView(binding.itWebView)
    }

    companion object {
        /** The main screen last created; the settings screen (SettingActivity) works through it. */
        @JvmField var mainActivity: MainActivity? = null
    }

    /** Opens the shop's login page in the main WebView (settings screen's login button). */
    fun loadLogin() {
        // Loads the login path under Global.DOMAIN_URL in the main WebView.
        goUrl("${Global.DOMAIN_URL}/login")
    }

    /** After the server logout of the settings screen: keeps the auto-login choice and reloads the shop's start page. */
    fun logoutWebSite(autoLogin: Boolean) {
        // The flag takes effect at the next start, when checkAutoLogin decides whether to clear
        // session cookies.
        PreferFactory(mContext).autoLogin = autoLogin
        goUrl("${Global.DOMAIN_URL}/")
    }

    fun goUrl(url: String) {
        Log.i(TAG, "NetPayer: goUrl:$url")
        binding.itWebView.loadUrlPage(url)
    }

    /**
     * setIntent is not called, so initMain still reads the launch intent. While
     * Global.firstMainLoadingFlag is set, URLs are stored for initMainWebView; otherwise they load
     * at once.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.i(TAG, "onNewIntent: intent:$intent")
        if(Global.firstMainLoadingFlag) {
            processDelayLoadUrl(intent)
        } else {
            processDirectLoadUrl(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "onDestroy:")
        // Cleared only if no newer MainActivity has replaced this one.
        if (mainActivity === this) mainActivity = null
        val cookieManager = CookieManager.getInstance()
        // Writes cookies to storage so the login session persists.
        cookieManager.flush()
    }

    /**
     * Precedence: an open video closes first. Then page popups on the order-list and deal pages
     * close through JavaScript. Then the home page starts the close flow, and otherwise the
     * WebView history goes back. With no history left, the home page is loaded and
     * Global.isLastPage is raised.
     */
    override fun onBackPressed() {
        if(::netPlayer.isInitialized && netPlayer.isShow()){
            netPlayer.setCloseVideo()
        } else {
            if(binding.itWebView.url?.contains("mypage/order/list") == true){
                // Calls the page's JavaScript function by the given name instead of navigating.
                binding.itWebView.callEvaluateJavascript("javascript:%s()", "closeDeliveryPopup")
            } else if(binding.itWebView.url?.contains("/display/deal") == true){
                binding.itWebView.callEvaluateJavascript("javascript:%s()", "closeDealPopup")
            } else if(binding.itWebView.url == "${Global.DOMAIN_URL}/"){
                backKeyCloseApp()
            } else {
                // Default back
                if (binding.itWebView.CanGoBack()) {
                    Global.isLastPage = false
                    binding.itWebView.GoBack()
                } else {
                    if(binding.itWebView.url == "${Global.DOMAIN_URL}/"){
                        backKeyCloseApp()
                    } else {
                        Global.isLastPage = true
                        binding.itWebView.loadUrlPage(Global.DOMAIN_URL)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        Log.i(TAG, "onActivityResult:")
        if(::mIOnePass.isInitialized) mIOnePass.lib.sendUAFResponseData(requestCode, resultCode, intent)
    }

    /**
     * 앱종료
     */
    private fun backKeyCloseApp() {
        // Ignored while the splash is visible. Example: the first press opens the page popup, and
        // presses within the next second do nothing. A press after that second kills the process.
        if(binding.ivSplash.visibility == View.VISIBLE) return
        if (!endPopShow) {
            binding.itWebView.callEvaluateJavascript("javascript:openAppClosePopup()")
            endPopShow = true
            isBackCloseEnb = false
            Handler(Looper.getMainLooper()).postDelayed({ isBackCloseEnb = true }, 1000)
        } else {
            if (isBackCloseEnb) {
                endPopShow = false
                isBackCloseEnb = false
                Handler(Looper.getMainLooper()).post {
                    android.os.Process.killProcess(android.os.Process.myPid())
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume:")
        // Braze in-app messages attach on resume and detach on pause, so they appear only while
        // this screen is in the foreground.
        BrazeInAppMessageManager.getInstance().registerInAppMessageManager(this)
    }

    override fun onPause() {
        super.onPause()
        Log.i(TAG, "onPause:")
        BrazeInAppMessageManager.getInstance().unregisterInAppMessageManager(this)
    }

    /**
     * On API 30 and above, fullscreen hides both bars. With blackBackground the content is kept
     * inside the system bars on black; without it the content runs under the cutout. On older
     * levels the compat controller hides or shows all system bars, which reappear briefly on
     * swipe.
     */
    fun processFullScreen(fullscreen: Boolean, blackBackground: Boolean){
        Log.i(TAG, "processFullScreen: fullscreen:$fullscreen")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // API level 30 and above
            if (fullscreen) {
                window.insetsController?.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                if(blackBackground){
                    WindowCompat.setDecorFitsSystemWindows(window, true)
                    window.setBackgroundDrawableResource(R.color.black)  // 배경색 설정
                } else {
                    WindowCompat.setDecorFitsSystemWindows(window, false)
                    window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    // The listener returns the insets untouched, so no padding is applied and the
                    // content stays under the bars and cutout.
                    ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, listener ->
                        Log.i(TAG, "view: $view\nlistener: $listener")
                        listener
                    }
                }
            } else {
                WindowCompat.setDecorFitsSystemWindows(window, true)
                window.insetsController?.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            }
        } else {                              // API level 29 and below
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            if (fullscreen) {
                WindowCompat.setDecorFitsSystemWindows(window, false)
                controller.hide(WindowInsetsCompat.Type.systemBars())
            } else {
                WindowCompat.setDecorFitsSystemWindows(window, true)
                controller.show(WindowInsetsCompat.Type.systemBars())
            }
        }
    }

    /**
     * The explainer fragment appears only until its button is first clicked. Either path ends by
     * requesting phone-state permissions, whose result leads on to showPushDialog.
     */
    fun showPermissionDialog() {
        Log.i(TAG, "showPermissionDialog:")
        Log.i(TAG, "getPermissionUI:${PreferFactory(mContext).permissionUI}")
        if(!PreferFactory(mContext).permissionUI){
            val permissionDialogFragment = PermissionDialogFragment()
            permissionDialogFragment.setPermissionDlgIf(object :
                PermissionDialogFragment.PermissionDlgIf {
                override fun onClick(pushResult: String) {
                    PreferFactory(mContext).permissionUI = true
                    phoneStatePermissionLauncher.launch(phoneStatePermission)
                }
            })

            try{
                permissionDialogFragment.show(supportFragmentManager, "PermissionDialog")
            }catch (e: Exception){
                Log.e(TAG, "e: ${e.message}")
            }
        } else {
            phoneStatePermissionLauncher.launch(phoneStatePermission)
        }
    }

    fun drawOverlaySetting(){
        Log.i(TAG, "drawOverlaySetting:")
        // Marked as shown before the dialog, whatever the choice. Only a positive choice opens the
        // system overlay settings for this package.
        PreferFactory(mContext).overlayUI = true
        DrawOverlaysFactory(mContext).drawOverlaySetting(object : DrawOverlaysFactory.OverlaysIf{
            override fun onClick(setting: Boolean) {
                if(setting){
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,Uri.parse("package:$packageName"))
                    requestOverlayIntent.launch(intent)
                }
            }
        })
    }
}
