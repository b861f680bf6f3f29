/*
 * Hosts a NetPlayer video surface inside this FrameLayout and overlays a WebView control page and
 * a logo ImageView as separate windows added through WindowManager. The control page drives
 * playback by loading URLs whose host names a command, such as play, seek, full or setVol, which
 * reach the OnUrlLoadingListener registered on NetPlayerWebViewClient; the view answers by
 * evaluating page functions like setSeek, setVol and setMode. A one-second Timer hops to the main
 * thread to push the play position and clear the background once video appears. A Handler runs
 * delayed FADE_OUT messages that hide the controls and CHK_ERROR polls that watch an http stream
 * for its first frame. mbControlAddFlag records whether the control window is attached:
 * setControlShow adds it, setControlLayout only updates it when attached, and onPause and
 * onDestroy remove it.
 */
package com.obtevia.mcapp.netplayer

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.PixelFormat
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.obtevia.mcapp.R
import com.obtevia.mcapp.common.Global
import com.obtevia.mcapp.ui.MainActivity
import com.obtevia.mcapp.util.Log

import java.util.Timer
import java.util.TimerTask

@SuppressLint("SetJavaScriptEnabled", "HandlerLeak")
class NetPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * True after setControlShow has made the control WebView visible. The touch listener only
     * re-arms the fade timeout while it is true.
     */
    private var isShowControl: Boolean = false

    private var mLinkText: String? = null
    private var mTitleText: String? = null
    /**
     * Copied from mLinkText by setMovieInfo and appended to Global.DOMAIN_URL when the page sends
     * the "buy" command.
     */
    internal var mLinkUrl: String? = null
    /**
     * When false, each timer tick pushes the playback position to the page; live streams skip that
     * push.
     */
    private var mbIsLive: Boolean = true
    private var mSetDuration: Boolean = false
    /**
     * Poll counter for CHK_ERROR. It is 0 when idle, positive while waiting for the first frame
     * (which blocks setControlShow), and -1 once playback has advanced. After 100 polls at 100 ms,
     * about 10 s, the error dialog is shown.
     */
    private var mnErrChkCnt: Int = 0
    /**
     * Used by setControlShow to convert the player's pixel height into dp.
     */
    private val density: Float
    private val mOnPreparedListener = MediaPlayer.OnPreparedListener {
        try {
            mOnAppsLoadingListener?.OnPrepareVideo()

        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }
    /**
     * While false, setControlShow returns early. The page sets it through setTimeOutFlag, and
     * setControlHide resets it to true.
     */
    internal var mbTimeOutFlag: Boolean = true
    /**
     * Info code 702 clears the background to color 0 and marks it transparent. Every code returns
     * true.
     */
    private val mInfoListener = MediaPlayer.OnInfoListener { _, what, _ ->
        when (what) {
            702 -> {
                setBackgroundColor(0)
                mbBGTransParent = true
            }
        }
        true
    }
    /**
     * Codes 1 and -1004 go to mediaUnknownClose, and 100 goes to sendErrorMessage. Every branch
     * returns true.
     */
    private val mErrorListener = MediaPlayer.OnErrorListener { _, what, _ ->
        when (what) {
            1, -1004 -> {
                mediaUnknownClose()
                return@OnErrorListener true
            }

            100 -> {
                sendErrorMessage()
                return@OnErrorListener true
            }

            else -> true
        }
    }


    /**
     * Timer callbacks run on the Timer's own thread, so this task only posts mRunnableTimer to
     * mHandlerTimer for main-thread work.
     */
    private val mTimerTask: TimerTask
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view.
     */
    val mHandlerTimer: Handler = Handler()

    /**
     * Runs once per second on the handler thread and does nothing unless the player is playing.
     * The background is cleared once the position passes 1000 ms. For non-live video a position of
     * 5230 becomes "javascript:setSeek(5230)".
     */
    private val mRunnableTimer = Runnable {
        try {
            if (!mPlayer.isPlaying) return@Runnable
            if (!mbBGTransParent && mPlayer.currentPosition > 1000) {
                setBackgroundColor(0)
                mbBGTransParent = true
            }

            if (!mbIsLive) {
                evaluateJavascript(
                    "javascript:setSeek(%s)", mPlayer.currentPosition.toString()
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception: ${e.message}")
        }
    }
    private val mOnUrlLoadingListener: NetPlayerWebViewClient.OnUrlLoadingListener =
        object : NetPlayerWebViewClient.OnUrlLoadingListener {
            override fun OnUrlLoading(url: String) {
                try {
                    val uri = Uri.parse(url)
                    Log.i("NetPlayerView", "uri.getHost()${uri.host}")

                    // close, default/normal and small all clear MainActivity.mFullMode.
                    // resetOrigin runs only when a callback is registered.
                    if (uri.host == "close") {
                        (context as MainActivity).mFullMode = false
                        mOnAppsLoadingListener?.let { listener ->
                            listener.OnCloseVideo()
                            resetOrigin()
                        }
                    } else if (uri.host == "default" || uri.host == "normal") {
                        (context as MainActivity).mFullMode = false

                        mOnAppsLoadingListener?.let { listener ->
                            listener.OnInlineVideo()
                            resetOrigin()
                        }
                    } else if (uri.host == "small") {
                        (context as MainActivity).mFullMode = false
                        mOnAppsLoadingListener?.let { listener ->
                            listener.OnSmallVideo()
                            resetOrigin()

                        }
                    } else if (uri.host == "full") {
                        (context as MainActivity).mFullMode = true

                        // Full mode also moves the activity's netPlayer to y = 0 after notifying
                        // the callback.
                        mOnAppsLoadingListener?.let { listener ->
                            listener.OnFullVideo()
                            (context as MainActivity).netPlayer.y =
                                0F
                        }
                    } else if (uri.host == "getVol") {
                        sendCurVol()
                    } else if (uri.host == "setVol") {
                        // uri.query!! throws when the URL has no query, so the volume stays
                        // unchanged.
                        mPlayer.setCurVol(uri.query!!.toInt())
                    } else if (uri.host == "play") {
                        mPlayer.play()
                    } else if (uri.host == "stop") {
                        mPlayer.pause()
                    } else if (uri.host == "mute") {
                        // Mutes only when the query is exactly "true"; any other value unmutes.
                        mPlayer.setMute(uri.query == "true")
                    } else if (uri.host == "seek") {
                        mPlayer.seekTo(uri.query!!.toInt())
                    } else if (uri.host == "getBright") {
                        sendCurBright()
                    } else if (uri.host == "setSize") {
                    } else if (uri.host == "hideMenu") {
                        setControlHide()
                    } else if (uri.host == "setTimeOutFlag") {
                        // true re-shows the controls with a 3000 ms fade, while false cancels any
                        // pending FADE_OUT so the controls stay up.
                        mbTimeOutFlag = uri.query == "true"
                        if (mbTimeOutFlag) {
                            setControlShow(3000)
                        } else {
                            mHandler.removeMessages(FADE_OUT)
                        }
                    } else if (uri.host == "navigateMainWeb") {
                        // Forwards the "q" parameter, which is null when absent.
                        mOnAppsLoadingListener?.OnNavigationMainWeb(
                            uri.getQueryParameter(
                                "q"
                            )
                        )
                    } else if (uri.host == "buy") {
                        // Closes the video first, then opens Global.DOMAIN_URL followed by
                        // mLinkUrl in the activity.
                        mOnAppsLoadingListener?.OnCloseVideo()
                        (context as MainActivity).goUrl(Global.DOMAIN_URL + mLinkUrl)
                    } else if (uri.host == "linkUrl") {
                    } else {
                        // Any other host is passed through unchanged to OnScriptCallback.
                        mOnAppsLoadingListener?.OnScriptCallback(uri.host)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Exception: ${e.message}")
                }
            }

            // Waits 1 s after the page finishes loading, then tells it the platform through
            // setDevice.
            override fun OnPageFinished() {
                postDelayed({
                    evaluateJavascript("javascript:setDevice('android')")
                }, 1000)
            }
        }

    /**
     * The cast requires an Activity context; the URL handler and setBlackRect go further and cast
     * to MainActivity.
     */
    private val mActivity: Activity = context as Activity

    var mPlayer: NetPlayer

    private var isShow = false

    /**
     * Null when no tick timer exists. setPlayVideo creates it, and stopVideo and onDestroy cancel
     * it and set it back to null.
     */
    private var mTimer: Timer? = null
    /**
     * mStatusMargin is added to the y of the control and logo windows, and mStatusOffSet is
     * subtracted from their height. setControlFull switches the margin between 0 and
     * mStatusHeight.
     */
    private var mStatusHeight = 0
    private var mStatusOffSet = 0
    private var mStatusMargin = 0
    /**
     * Each key event goes to the activity first and then to the WebView's own handling.
     */
    private val mWebView: WebView = object : WebView(
        context, attrs, defStyle
    ) {
        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            mActivity.dispatchKeyEvent(event)
            return super.dispatchKeyEvent(event)
        }
    }

    private lateinit var mWebViewClient: NetPlayerWebViewClient

    private val mWindowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * Window parameters for the control WebView, filled in by initWebView. setControlLayout
     * rewrites x, y, width and height, and setBlackRect and setControlOnePosition copy them.
     */
    private lateinit var mWmParams: WindowManager.LayoutParams
    /**
     * The window brightness at construction, restored by onPause and onDestroy.
     */
    private val mStartBright: Float
    private var mbControlAddFlag: Boolean = false
    /**
     * Set once the background has been cleared so later ticks skip it; hide and onPause reset it
     * to false.
     */
    private var mbBGTransParent: Boolean = false
    var mTouchListener: View.OnTouchListener

    init {
        mPlayer = NetPlayer(context, attrs, defStyle)
        density = resources.displayMetrics.density
        // Places the player's surface above the window content with a translucent pixel format.
        mPlayer.setZOrderOnTop(true)
        mPlayer.holder.setFormat(PixelFormat.TRANSLUCENT)

        addView(mPlayer)

        isShow = false
        // The status bar height is read once; the margin starts at that full height and the offset
        // at 0.
        mStatusHeight = getStatusBarHeight()
        mStatusOffSet = 0
        mStatusMargin = mStatusHeight

        initWebView()
        mStartBright = mActivity.window.attributes.screenBrightness
        mPlayer.setOnPreparedListener(mOnPreparedListener)
        mPlayer.setOnInfoListener(mInfoListener)
        mPlayer.setOnErrorListener(mErrorListener)
        mbControlAddFlag = false

        // The initial color stays until the info listener, the tick or chkError finds video
        // running and sets color 0.
        setBackgroundColor(-0x1000000)
        mbBGTransParent = false

        mTimerTask = object : TimerTask() {
            override fun run() {
                try {
                    mHandlerTimer.post(mRunnableTimer)
                } catch (e: Exception) {
                    Log.e(TAG, "Exception: ${e.message}")
                }
            }
        }

        // While the controls are visible, ACTION_DOWN stretches the fade timeout to 6 * 60000 =
        // 360000 ms and ACTION_UP shrinks it back to 3000 ms. Returning false lets the WebView
        // still receive the touch.
        mTouchListener = object : OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val action = event.action
                val actionCode = action and MotionEvent.ACTION_MASK
                when (actionCode) {
                    MotionEvent.ACTION_DOWN -> {
                        if (isShowControl()) {
                            setControlShow(6 * 60000)
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                    }

                    MotionEvent.ACTION_UP -> {
                        if (isShowControl()) {
                            setControlShow(3000)
                        }
                    }
                }
                return false
            }
        }
        mWebView.setOnTouchListener(mTouchListener)
    }

    private var mOnAppsLoadingListener: OnWebViewCallback? = null

    /**
     * Callbacks to the host for mode changes, page commands and player readiness.
     */
    interface OnWebViewCallback {
        fun OnCloseVideo()
        fun OnFullVideo()
        fun OnInlineVideo()
        fun OnSmallVideo()
        fun OnScriptCallback(script: String?)
        fun OnNavigationMainWeb(script: String?)
        fun OnPrepareVideo()
    }


    fun resetOrigin() {}

    fun setOnWebViewCallback(mOnAppsLoadingListener: OnWebViewCallback?) {
        this.mOnAppsLoadingListener = mOnAppsLoadingListener
    }

    /**
     * Both the link text and mLinkUrl receive the same value.
     */
    fun setMovieInfo(mTitleText: String?, mLinkText: String?) {
        this.mTitleText = mTitleText
        this.mLinkText = mLinkText
        mLinkUrl = mLinkText
    }

    /**
     * Stops the timer and error polling before stopping the player, then removes the control
     * window only if it was added, and the logo window if it was created. The player and WebView
     * are destroyed last, so the instance is not reused afterwards.
     */
    fun onDestroy() {
        mTimer?.cancel()
        mTimer = null
        mHandler.removeMessages(CHK_ERROR)
        mnErrChkCnt = 0
        mPlayer.stop()
        setControlHide()
        setBlackHide()
        try {
            if (mbControlAddFlag) {
                mWindowManager.removeViewImmediate(mWebView)
            }
            mBlackRectView?.let { mWindowManager.removeViewImmediate(it) }
        } catch (e: Exception) {
            Log.e(TAG, "Exception e:" + e.message)
        }
        val lp = mActivity.window.attributes
        lp.screenBrightness = mStartBright
        mActivity.window.attributes = lp
        mPlayer.onDestroy()
        mWebView.destroy()
    }

    /**
     * Looks up the system dimension "status_bar_height" and returns 0 when it is absent or the
     * lookup throws.
     */
    private fun getStatusBarHeight(): Int {
        var height = 0
        try {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                height = resources.getDimensionPixelSize(resourceId)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
        return height
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun initWebView() {
        mWebView.clearHistory()
        mWebView.clearCache(true)
        val mWebChromeClient = WebChromeClient()
        mWebView.setWebChromeClient(mWebChromeClient)
        mWebViewClient = NetPlayerWebViewClient()
        mWebView.setWebViewClient(mWebViewClient)
        mWebView.settings.setJavaScriptEnabled(true)

        mWebView.settings.setUseWideViewPort(true)
        mWebView.settings.setLoadWithOverviewMode(true)

        mWebView.settings.setSupportMultipleWindows(true)
        mWebView.settings.setBuiltInZoomControls(false)
        mWebView.setBackgroundColor(0x00FFFFFF)
        mWebView.loadUrl(Global.PLAYER_URL)

        //Control용 Window 설정
        mWmParams = WindowManager.LayoutParams()
        mWmParams.gravity = Gravity.TOP or Gravity.LEFT
        mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        mWmParams.x = 0

        mWmParams.format = PixelFormat.TRANSLUCENT
        mWmParams.type = 1000
        mWmParams.flags =
            mWmParams.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        mWmParams.token = null
        mWmParams.windowAnimations = 0
        mWebView.setOnTouchListener(mTouchListener)
        isShowControl = false
        mWebViewClient.setOnAppsLoadingListener(mOnUrlLoadingListener)

    }

    /**
     * mnErrChkCnt restarts at 0. Only http URIs start CHK_ERROR polling, with the first poll after
     * 100 ms; removing pending messages first keeps a single poll in flight.
     */
    fun setPlayVideo(src: String?, isLive: Boolean) {
        Log.i("NetPlayerView", "setPlayVideo: src:$src, isLive:$isLive")
        // The timer is created when none is running, starting after 1 s and repeating every 1 s.
        if (mTimer == null) {
            mTimer = Timer()
            // A TimerTask can be scheduled only once, so each new Timer receives a fresh wrapper
            // that delegates to mTimerTask.
            mTimer!!.scheduleAtFixedRate(object : TimerTask() {
                override fun run() = mTimerTask.run()
            }, 1000, 1000)
        }

        try {
            mnErrChkCnt = 0
            val uri = Uri.parse(src)
            if (uri.scheme == "http") {
                val msg = mHandler.obtainMessage(CHK_ERROR)
                mHandler.removeMessages(CHK_ERROR)
                mHandler.sendMessageDelayed(msg, 100)
            }
            mbIsLive = isLive
            mPlayer.setVideoSrc(src)
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }


    /**
     * Runs every 100 ms while the position is 0 or less, counting each retry. For example, if
     * video starts at poll 23, the count becomes -1 and polling stops. If the position is still 0
     * or less when the counter reaches 100, the error dialog is shown instead.
     */
    private fun chkError() {
        if (mnErrChkCnt >= 100) {
            sendErrorMessage()
        } else if (mPlayer.currentPosition <= 0) {
            val msg = mHandler.obtainMessage(CHK_ERROR)
            mHandler.removeMessages(CHK_ERROR)
            mHandler.sendMessageDelayed(msg, 100L)
            mnErrChkCnt++
            setBackgroundColor(-0x1000000)
        } else {
            mnErrChkCnt = -1
            setBackgroundColor(0)
            mbBGTransParent = true
        }
    }

    /**
     * The dialog must be shown before findViewById can return its message view, which is then set
     * to 14 dip. The host is then told to close the video.
     */
    private fun mediaUnknownClose() {
        val alertDialog: AlertDialog
        val dialog = AlertDialog.Builder(mActivity)
        dialog.setNegativeButton("확인") { dialog, _ -> dialog.dismiss() }
        dialog.setMessage("해당 동영상이 존재하지 않습니다.")
        alertDialog = dialog.create()
        alertDialog.show()
        val messageView = alertDialog.findViewById<TextView>(android.R.id.message)
        messageView!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f)
        mOnAppsLoadingListener!!.OnCloseVideo()
    }

    /**
     * Shows the same dialog and close callback. It is reached from error code 100 and from
     * chkError after 100 polls.
     */
    private fun sendErrorMessage() {
        val alertDialog: AlertDialog
        val dialog: AlertDialog.Builder = AlertDialog.Builder(mActivity)
        dialog.setNegativeButton(
            "확인"
        ) { dialog, _ -> dialog.dismiss() }
        dialog.setMessage("해당 동영상이 존재하지 않습니다.")
        alertDialog = dialog.create()
        alertDialog.show()
        val messageView = alertDialog.findViewById<TextView>(android.R.id.message)
        messageView!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f)
        mOnAppsLoadingListener!!.OnCloseVideo()
    }


    /**
     * Main-thread handler: FADE_OUT hides the controls and CHK_ERROR runs the next poll.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                FADE_OUT -> setControlHide()
                CHK_ERROR -> chkError()
            }
        }
    }

    /**
     * left and top are passed as the surface's fixed width and height. The page is told "show"
     * only on the transition from hidden to shown.
     */
    fun show(left: Int, top: Int) {
        try {
            mPlayer.visibility = VISIBLE
            this.visibility = VISIBLE
            mPlayer.holder.setFixedSize(left, top)
            if (!isShow) {
                // Builds "javascript:sendPlayerViewStatus('show')" and hands it to the host rather
                // than running it in the control WebView.
                val show = makeJavascript("javascript:sendPlayerViewStatus('%s')", "show")
                mOnAppsLoadingListener!!.OnNavigationMainWeb(show)
            }
            isShow = true
        } catch (e : Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    /**
     * Collapses the frame and surface to zero size, hides both overlay windows, restores the
     * initial background and tells the host "hide" on every call.
     */
    fun hide() {
        try {
            isShow = false
            setControlLayout(0, 0, 0, 0)
            mPlayer.holder.setFixedSize(0, 0)
            setControlHide()
            setBlackHide()
            this.visibility = GONE
            mPlayer.visibility = GONE
            setBackgroundColor(-0x1000000)
            mbBGTransParent = false
            val hide = makeJavascript("javascript:sendPlayerViewStatus('%s')", "hide")
            mOnAppsLoadingListener!!.OnNavigationMainWeb(hide)
        } catch (e : Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    fun isHide(): Boolean {
        return !isShow
    }

    fun isShow(): Boolean {
        return isShow
    }

    fun isShowControl(): Boolean {
        return isShowControl
    }

    /**
     * Sets this view's margins and size, then places the logo at 5/6 across, 1/39 down and 1/10 of
     * the size. For width 1080, height 608, left 0, top 0, margin 63 and offset 0, the logo lands
     * at x 900, y 78, 108 by 60. The control window gets y = top + margin and height = height -
     * offset, applied now only if attached and otherwise on the next addView.
     */
    fun setControlLayout(leftMargin: Int, topMargin: Int, width: Int, height: Int) {
        try {
            // The cast needs the parent to supply FrameLayout.LayoutParams; a failed cast is
            // caught and logged.
            var params = layoutParams as LayoutParams
            params.leftMargin = leftMargin
            params.topMargin = topMargin
            params.width = width
            params.height = height
            this.layoutParams = params
            mBlackRectView?.let { logoV ->
                mLogoParams!!.x = leftMargin + width * 5 / 6
                mLogoParams!!.y = mStatusMargin + topMargin + (height - mStatusOffSet) / 39
                mLogoParams!!.width = width / 10
                mLogoParams!!.height = (height - mStatusOffSet) / 10
                logoV.layoutParams = mLogoParams
                logoV.invalidate()

                mWindowManager.updateViewLayout(logoV, mLogoParams)
            }
            mWmParams.let { mWmParams ->
                mWmParams.x = leftMargin
                mWmParams.y = topMargin + mStatusMargin
                mWmParams.width = width
                mWmParams.height = height - mStatusOffSet
                if (mbControlAddFlag) {
                    mWindowManager.updateViewLayout(mWebView, mWmParams)
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    /**
     * cancel plus purge drops the scheduled task before the timer reference is cleared, and
     * polling stops before the player stops and the view hides.
     */
    fun stopVideo() {
        try {
            if (mTimer != null) {
                mTimer!!.cancel()
                mTimer!!.purge()
                mTimer = null
            }
            mHandler.removeMessages(CHK_ERROR)
            mnErrChkCnt = 0
            mPlayer.stop()
            hide()
        } catch (e : Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    fun startVideo() {
        try {
            mPlayer.play()
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    fun pauseVideo() {
        try {
            mPlayer.pause()
        } catch (e: Exception) {
            Log.e(TAG, "Exception: ${e.message}")
        }
    }

    /**
     * Removes the control window and resets mbControlAddFlag, so the next setControlShow adds the
     * window again. The brightness and background are restored and the error counter is cleared.
     */
    fun onPause() {
        mPlayer.onPause()
        mHandler.removeMessages(CHK_ERROR)
        setControlHide()
        setBlackHide()
        mPlayer.pause()
        val lp = mActivity.window.attributes
        lp.screenBrightness = mStartBright
        mActivity.window.attributes = lp
        setBackgroundColor(-0x1000000)
        mbBGTransParent = false
        try {
            if (mbControlAddFlag) {
                mWindowManager.removeViewImmediate(mWebView)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception e:" + e.message)
        }
        mbControlAddFlag = false
        isShowControl = false
        mnErrChkCnt = 0
    }

    /**
     * Works on a copy so mWmParams keeps the real size while the attached window shrinks to 1x1
     * px. FADE_OUT then hides it after 100 ms.
     */
    fun setControlOnePosition() {
        mWebView.visibility = VISIBLE
        val params = WindowManager.LayoutParams()
        params.copyFrom(mWmParams)
        params.width = 1
        params.height = 1

        if (mbControlAddFlag) {
            mWindowManager.updateViewLayout(mWebView, params)
        }
        isShowControl = false
        val msg = mHandler.obtainMessage(FADE_OUT)
        mHandler.removeMessages(FADE_OUT)
        mHandler.sendMessageDelayed(msg, 100L)
    }

    /**
     * Picks the page mode from the player height in dp. For example, 608 px at density 3 is 202.67
     * dp, which is between 100 and 300, so the mode is "default". A height of 300 or more is
     * "full", and 100 or less is "small".
     */
    fun setControlShow(time: Int) {
        if (mnErrChkCnt > 0) return

        if (!mbTimeOutFlag) return

        var mPlayerHeight = mPlayer.height / density
        Log.i("NetPlayerView", "mPlayer.getHeight() / density${mPlayer.height / density}")
        if ((mPlayerHeight == 202.5f) || (mPlayerHeight < 300 && mPlayerHeight > 100)) {
            evaluateJavascript("javascript:setMode('%s')", "default")
        } else if (mPlayerHeight >= 300) {
            evaluateJavascript("javascript:setMode('%s')", "full")
        } else if (mPlayerHeight <= 100) {
            evaluateJavascript("javascript:setMode('%s')", "small")
        }

        try {
            if (!mbControlAddFlag) {
                // If addView throws, the flag stays false, so the update below is skipped while
                // the WebView is still marked visible.
                mWindowManager.addView(mWebView, mWmParams)
                mbControlAddFlag = true
            }
        } catch (e: Exception) {
            try {
                Log.e(TAG, "Exception: " + e.message)
            } catch (e1: Exception) {
                Log.e(TAG, "Exception: " + e1.message)
                return
            }
        }

        try {
            if (mbControlAddFlag) {
                mWindowManager.updateViewLayout(mWebView, mWmParams)
            }
            mWebView.visibility = VISIBLE
            isShowControl = true
            val msg = mHandler.obtainMessage(FADE_OUT)
            // A time of 0 schedules no fade and leaves any already pending FADE_OUT in place.
            if (time != 0) {
                mHandler.removeMessages(FADE_OUT)
                mHandler.sendMessageDelayed(msg, time.toLong())
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    /**
     * Tells the page to hide its controls, cancels the fade and hides the WebView, but the control
     * window stays attached. mbTimeOutFlag returns to true so later shows are allowed.
     */
    fun setControlHide() {
        try {
            mbTimeOutFlag = true
            evaluateJavascript("javascript:hideControl()")
            mHandler.removeMessages(FADE_OUT)
            mWebView.visibility = GONE
            isShowControl = false
        } catch (ex: IllegalArgumentException) {
            isShowControl = false
            Log.e(TAG, "IllegalArgumentException : " + ex.message)
        }
    }

    /**
     * With both setBar and LightBar, FLAG_FULLSCREEN is added and the margin becomes 0. Otherwise
     * the flag is cleared and the margin returns to mStatusHeight. The new values reach the window
     * on the next setControlLayout or setControlShow.
     */
    fun setControlFull(
        setBar: Boolean, hasStatusBar: Boolean, LightBar: Boolean
    ) {
        try {
            val flags = mWmParams.flags
            if (setBar && LightBar) {
                mWmParams.flags = flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
                if (hasStatusBar) {
                    mStatusOffSet = 0
                    mStatusMargin = 0
                } else {
                    mStatusOffSet = 0
                    mStatusMargin = 0
                }
            } else {
                mWmParams.flags = flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
                mStatusOffSet = 0
                mStatusMargin = mStatusHeight
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    private var mLogoParams: WindowManager.LayoutParams? = null
    private var mBlackRectView: ImageView? = null

    /**
     * The first call inflates the logo and adds it as its own window, positioned from a copy of
     * mWmParams. Later calls only make it visible again.
     */
    fun setBlackRect() {
        mSetDuration = false
        if (mBlackRectView == null) {
            mBlackRectView = (mActivity as MainActivity).layoutInflater.inflate(
                R.layout.netplayer_logo,
                null
            ) as ImageView
            mBlackRectView?.let { logoV ->
                logoV.setOnTouchListener(mTouchListener)
                mLogoParams = WindowManager.LayoutParams()
                mLogoParams?.let { logoParams ->
                    logoParams.copyFrom(mWmParams)
                    // With the control window at x 0, y 63, 1080 by 608, this gives x 900, y 78,
                    // 108 by 60, matching setControlLayout.
                    logoParams.x = mWmParams.x + mWmParams.width * 5 / 6
                    logoParams.y = mWmParams.y + mWmParams.height / 39
                    logoParams.width = mWmParams.width / 10
                    logoParams.height = mWmParams.height / 10
                    mWindowManager.addView(logoV, logoParams)
                    logoV.visibility = VISIBLE
                }

            }
        } else {
            mBlackRectView?.visibility = VISIBLE
        }
    }

    /**
     * Hides the logo but leaves its window attached, and cancels any pending FADE_OUT.
     */
    fun setBlackHide() {
        try {
            mHandler.removeMessages(FADE_OUT)
            if (mBlackRectView != null) {
                mBlackRectView?.visibility = GONE
            }
        } catch (ex: IllegalArgumentException) {
            Log.e(TAG, "IllegalArgumentException ex:" + ex.message)
        }
    }

    public fun isPlaying(): Boolean {
        return mPlayer.isPlaying
    }

    fun playVideo() {

        try {
            setBlackRect()
            mPlayer.play()
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    /**
     * Returns 0 unless the player is currently playing.
     */
    public fun getDuration(): Int {
        return try {
            if (mPlayer.isPlaying) mPlayer.duration else 0
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
            0
        }
    }

    /**
     * Scales the window's brightness fraction to 0–100, so 0.42 becomes 42. A negative value, used
     * when the window does not override brightness, is reported as 50.
     */
    public fun getCurBright(): Int {
        var result: Int
        try {
            val lp = mActivity.window.attributes
            val fBright = lp.screenBrightness
            result = (fBright * 100).toInt()
            if (fBright < 0) {
                result = 50
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception e:" + e.message)
            result = 0
        }
        return result
    }

    /**
     * Uses the same 0–100 scaling as getCurBright and pushes the result to the page's setBright.
     */
    fun sendCurBright() {
        try {
            val lp = mActivity.window.attributes
            var nBright: Int
            val fBright = lp.screenBrightness
            nBright = (fBright * 100).toInt()
            if (fBright < 0) {
                nBright = 50
            }
            evaluateJavascript("javascript:setBright(%s)", nBright.toString())
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    public fun isMute(): Boolean {
        return mPlayer.isMute()
    }

    public fun getMaxVolume(): Int {
        return mPlayer.getMaxVolume()
    }

    public fun getCurVolume(): Int {
        return try {
            mPlayer.getCurVolume()
        } catch (e: Exception) {
            Log.e(TAG, "Exception e:" + e.message)
            0
        }
    }

    fun sendCurVol() {
        try {
            evaluateJavascript("javascript:setVol(%s)", mPlayer.getCurVolume().toString())
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }


    /**
     * FADE_OUT and CHK_ERROR are the message codes mHandler dispatches on.
     */
    companion object {
        private val CHK_ERROR = 2
        private val TAG: String = "NetPlayerView"
        private val FADE_OUT = 1
    }

    /**
     * With arguments the string is filled by String.format; without them every "%s" is removed, so
     * "javascript:setSeek(%s)" becomes "javascript:setSeek()". The result is only returned, not
     * run.
     */
    fun makeJavascript(baseJS: String, vararg args: String): String {
        val updateJS = if (args.isNotEmpty()) {
            String.format(baseJS, *args)
        } else Regex("%s").replace(baseJS, "")

        Log.i(TAG, "makeJavascript: javascript:$updateJS")
        return updateJS

    }

    /**
     * @param baseJS 실행될 JS 스크립트
     * @param args   적용될 파라메터
     */
    fun evaluateJavascript(baseJS: String, vararg args: String?) {
        // Formats the script the same way as makeJavascript, with null arguments printed as
        // "null". It then runs the script in the control WebView and ignores the result; WebView
        // requires this call on the main thread.
        val updateJS = if (args.isNotEmpty()) {
            String.format(baseJS, *args)
        } else Regex("%s").replace(baseJS, "")

        Log.i(TAG, "evaluateJavascript: $updateJS")

        mWebView.evaluateJavascript(updateJS) { }
    }

}
