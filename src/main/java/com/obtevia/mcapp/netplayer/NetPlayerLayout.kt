/*
 * Hosts one NetPlayerView inside a FrameLayout and moves and resizes it between default, zoomed,
 * full-screen and scroll-attached layouts. Layout rules arrive as JSON through setPlayerProperty
 * and are staged in mPropertyNew. They become live in mProperty only when setPlayerVideo sees a
 * new change count, and nothing works until initSetting has built both properties once the view
 * has a non-zero size. Touches on the player go to a ViewDragHelper whose callback clamps,
 * interpolates and settles the drag, and every resize goes through setPlayerLayout, which also
 * reports the size to the player's page script. Player-page callbacks and property changes flow
 * back out to the main web view, the activity's orientation and the registered listeners.
 */
package com.obtevia.mcapp.netplayer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import com.obtevia.mcapp.ui.MainActivity
import com.obtevia.mcapp.util.Log
import org.json.JSONException
import org.json.JSONObject

/**
 * The context must be an Activity, and several methods also cast it to MainActivity, so
 * construction fails with a ClassCastException for any other context.
 */
class NetPlayerLayout @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, set, defStyleAttr) {
    private val TAG = "NeyPlayerLayout"
    /**
     * Last property JSON accepted by setPlayerProperty; setPlayerVideo passes it to the page's
     * setupVideo when it applies a new property set.
     */
    private var mPropertyJSON: String? = null
    /**
     * Current player size in pixels, updated by setPlayerLayout and, during an interpolated zoom
     * drag, by onViewPositionChanged; used for limit clamping and for size reports to the page.
     */
    private var mPlayerWidth = 0
    private var mPlayerHeight = 0
    /**
     * Change count of mProperty that was last applied; when it differs from
     * mProperty.propertyChangeCnt, setPlayerVideo copies mPropertyNew into mProperty.
     */
    private var mnCurPropertyCnt = 0
    /**
     * True while the device reports landscape orientation; selects the full-screen geometry in
     * setFullVideo and is passed to the player's full-screen controls.
     */
    private var mIsWide = false

    var mPlayerView: NetPlayerView = NetPlayerView(context, set, defStyleAttr)
    private var mMainWeb: WebScrollView? = null
    /**
     * Live layout rules, null until initSetting runs; almost every method dereferences it with !!
     * inside a try, so calls made before initialisation are logged and ignored.
     */
    private var mProperty: NetPlayerProperty? = null
    /**
     * Staging copy filled by setPlayerProperty; it does not affect the player until setPlayerVideo
     * copies it into mProperty.
     */
    private var mPropertyNew: NetPlayerProperty? = null
    /**
     * Set once a touch has moved past the drag threshold; while true, sendSetPlayer sends nothing
     * and ACTION_UP does not count the gesture as a tap.
     */
    private var mbMovePlayer = false
    /**
     * Direction locks for the zoom-close gesture: once a move is classed as horizontal or vertical
     * it stays so until the next ACTION_DOWN resets both.
     */
    private var mbMoveHor = false
    private var mbMoveVer = false
    /**
     * Raw screen coordinates of the ACTION_DOWN that started a player drag; move and up events
     * measure their displacement from here.
     */
    private var mnTouchPosX = 0
    private var mnTouchPosY = 0
    /**
     * Time of the last ACTION_DOWN in milliseconds, used to detect a quick horizontal fling on
     * ACTION_UP.
     */
    private var start: Long = 0

    /**
     * Position and size saved when entering full screen, so setResumePlayerPos can put the player
     * back where it was.
     */
    private var mPlayerWidthOld = 0
    private var mPlayerHeightOld = 0
    private var mnPosXOld = 0
    private var mnPosYOld = 0
    /**
     * Makes initSetting run its setup only once, even though both onSizeChanged and
     * onWindowFocusChanged call it.
     */
    private var mbFrameInited = false
    /**
     * Display width and height in pixels, read once in initSetting and used to size the
     * full-screen player.
     */
    private var mDw = 0
    private var mDh = 0

    /**
     * Zoom state chosen by onViewReleased and committed to mProperty when the settle animation
     * reaches idle.
     */
    var mDragZoom = false

    private var mOnNetPlayerLayoutListener: OnNetPlayerLayoutListener? = null
    private var mOnChangeStyleListener: OnChangeStyleListener? = null
    /**
     * Property JSON received before initSetting created mProperty; initSetting replays it and an
     * empty string means nothing is pending.
     */
    private var mPropertyTemp: String = ""


    /**
     * Sensitivity 1.0 is the helper's default touch-slop scale; the callback reads mProperty only
     * at drag time, so creating it before initSetting is fine.
     */
    private val mDragHelper: ViewDragHelper = ViewDragHelper.create(this, 1.0f, DragHelperCallback())

    fun setOnNetPlayerLayoutListener(onNetPlayerLayoutListener: OnNetPlayerLayoutListener?) {
        mOnNetPlayerLayoutListener = onNetPlayerLayoutListener
    }

    fun setOnChangeStyleListener(onChangeStyleListener: OnChangeStyleListener?) {
        mOnChangeStyleListener = onChangeStyleListener
    }

    fun setMainWebView(webScrollView: WebScrollView?) {
        mMainWeb = webScrollView
    }

    /**
     * Receives events only while the property allows double tap, since onTouchEvent feeds it
     * conditionally.
     */
    private val mGestureDetector = GestureDetector(context, GestureListener())

    /**
     * A double tap returns the player to its default inline layout; returning false leaves the
     * event unconsumed by the detector.
     */
    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (mProperty!!.isDoubleTapAble) {
                setInlineVideo()
            }
            return false
        }
    }

    /**
     * Cast at construction time, so a non-Activity context fails here rather than later.
     */
    private val mActivity: Activity = context as Activity

    /**
     * Converts a point in this layout's local coordinates to screen coordinates by adding this
     * view's screen position, then tests it against the player's screen rectangle with inclusive
     * left/top and exclusive right/bottom edges. For example, a layout at screen (0, 200), a local
     * point (50, 30) and a player at screen (0, 220) sized 400x225 give screen (50, 230), which is
     * a hit. A hidden player never hits, and any exception yields false.
     */
    private fun isPlayerViewHit(posX: Int, posY: Int): Boolean {
        var render_status = false
        try {
            if (mPlayerView.isHide()) {
                return false
            }
            val player_viewLoc = IntArray(2)
            mPlayerView.getLocationOnScreen(player_viewLoc)
            val viewLoc = IntArray(2)
            getLocationOnScreen(viewLoc)
            val onMoveX = viewLoc[0] + posX
            val onMoveY = viewLoc[1] + posY
            if (onMoveX >= player_viewLoc[0]) {
                if (onMoveX < player_viewLoc[0] + mPlayerView.getWidth() &&
                    onMoveY >= player_viewLoc[1] &&
                    onMoveY < player_viewLoc[1] + mPlayerView.height
                ) {
                    render_status = true
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "e: " + e.message)
        }
        return render_status
    }

    /**
     * Pushes the layout size and playback state to the player page's setPlayer script. Only the
     * style is quoted; the other eight values are inserted as bare JavaScript literals. Nothing is
     * sent while a drag is in progress, so the page receives sizes only when the player is at
     * rest. Live streams report a duration of 0.
     */
    private fun sendSetPlayer(width: Int, height: Int) {
        try {
            if (mbMovePlayer) {
                return
            }
            val renderTime =
                (if (!mProperty!!.isLive) mPlayerView.getDuration() else 0).toString()
            mPlayerView.evaluateJavascript(
                "javascript:setPlayer('%s', %s, %s, %s, %s, %s, %s, %s, %s)",
                mProperty!!.playerStyle,
                width.toString(),
                height.toString(),
                mPlayerView.getMaxVolume().toString(),
                mPlayerView.isPlaying().toString(),
                mProperty!!.isLive.toString(),
                renderTime,
                mPlayerView.getCurBright().toString(),
                mPlayerView.getCurVolume().toString()
            )
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    /**
     * Hands the whole JSON string to the page's setupVideo, escaped so it can sit inside the
     * single-quoted literal.
     */
    private fun sendSetupPlayer(videoInfo: String?) {
        try {
            mPlayerView.evaluateJavascript("javascript:setupVideo('%s')", toJsStringContent(videoInfo))
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    private fun toJsStringContent(value: String?): String? {
        if (value == null) {
            return null
        }
        // Sized with a little headroom because escaping only ever lengthens the text.
        val sb = StringBuilder(value.length + 16)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                '<' -> sb.append("\\u003c")
                '>' -> sb.append("\\u003e")
                '%' -> sb.append("\\u0025")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    private fun sendTitleLink() {
    }

    /**
     * Bridges ViewDragHelper to the property rules: the clamp methods restrict where the player
     * may go, onViewPositionChanged resizes it during the drag, onViewReleased picks a settle
     * target from the fling velocity, and onViewDragStateChanged applies the final layout once
     * settling ends.
     */
    private inner class DragHelperCallback : ViewDragHelper.Callback() {
        /**
         * In zoomable mode without a horizontal lock, returns left - dx, which is the previous x,
         * so the player cannot move sideways. The result is then clamped to limitPos, where -1 on
         * an edge means unbounded. For example, with a right limit of 1080 and width 400, a
         * candidate of 800 becomes 680.
         */
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            Log.i(TAG, "clampViewPositionHorizontal:")
            var render_check = 0
            try {
                if (mProperty!!.isZoomAble && !mbMoveHor) {
                    render_check = left - dx
                } else {
                    render_check = left
                }
                val rectLimit = mProperty!!.limitPos
                if (render_check < rectLimit.left && rectLimit.left != -1) {
                    render_check = rectLimit.left
                }
                if (render_check + mPlayerWidth > rectLimit.right && rectLimit.right != -1) {
                    render_check = rectLimit.right - mPlayerWidth
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception: " + e.message)
                // On failure the drag makes no horizontal progress.
                render_check = left - dx
            }
            return render_check
        }

        /**
         * A horizontal lock freezes y. In zoomable mode the vertical travel is confined between
         * the default and zoom y, with DOWN expecting the zoom position below the default and UP
         * above it. For example, with DOWN, posY 100 and posY_ZOOM 500, a candidate of 650 becomes
         * 500 and 40 becomes 100. The result is then clamped to limitPos, where -1 means
         * unbounded.
         */
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            Log.i(TAG, "clampViewPositionVertical: ")
            var render_check = 0
            try {
                if (mbMoveHor) {
                    render_check = top - dy
                } else {
                    if (mProperty!!.isZoomAble) {
                        if (mProperty!!.dragType === NetPlayerUtils.DRAG_TYPE.DOWN) {
                            render_check = top
                            if (render_check > mProperty!!.posY_ZOOM) {
                                render_check = mProperty!!.posY_ZOOM
                            }
                            if (render_check < mProperty!!.posY) {
                                render_check = mProperty!!.posY
                            }
                        } else if (mProperty!!.dragType === NetPlayerUtils.DRAG_TYPE.UP) {
                            render_check = top
                            if (render_check < mProperty!!.posY_ZOOM) {
                                render_check = mProperty!!.posY_ZOOM
                            }
                            if (render_check > mProperty!!.posY) {
                                render_check = mProperty!!.posY
                            }
                        } else {
                            render_check = top
                        }
                    } else {
                        render_check = top
                    }
                }
                val rectLimit = mProperty!!.limitPos
                if (render_check < rectLimit.top && rectLimit.top != -1) {
                    render_check = rectLimit.top
                }
                if (render_check + mPlayerHeight > rectLimit.bottom && rectLimit.bottom != -1) {
                    render_check = rectLimit.bottom - mPlayerHeight
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception: " + e.message)
                render_check = top - dy
            }
            return render_check
        }

        /**
         * Runs once the drag or settle animation has fully stopped. It commits mDragZoom, chosen
         * in onViewReleased, to mProperty, then snaps to the exact zoom or default layout when
         * that side's drag mode is ZOOM, replacing the one-pixel-offset settle target. Horizontal
         * zoom-close drags and non-zoomable players are left alone.
         */
        override fun onViewDragStateChanged(state: Int) {
            if (state == ViewDragHelper.STATE_IDLE) {
                try {
                    if (!mProperty!!.isZoomAble || mbMoveHor) {
                        return
                    }
                    // The black rect is restored here after onViewPositionChanged hid it during
                    // the drag.
                    mPlayerView.setBlackRect()
                    mProperty!!.setZoom(mDragZoom)
                    if (mProperty!!.isZoom) {
                        if (mProperty!!.dragMode_ZOOM == NetPlayerUtils.DRAG_MODE.ZOOM) {
                            setPlayerLayout(
                                mProperty!!.posX_ZOOM,
                                mProperty!!.posY_ZOOM,
                                mProperty!!.width_ZOOM,
                                mProperty!!.height_ZOOM
                            )
                            if (mProperty!!.isMenuAble) {
                                mPlayerView.setControlOnePosition()
                            }
                        }
                    } else if (mProperty!!.dragMode == NetPlayerUtils.DRAG_MODE.ZOOM) {
                        setPlayerLayout(
                            mProperty!!.posX, mProperty!!.posY,
                            mProperty!!.width, mProperty!!.height
                        )
                        if (mProperty!!.isMenuAble) {
                            mPlayerView.setControlOnePosition()
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Exception: " + e.message)
                }
            }
        }

        /**
         * Fires for every drag or settle step. Free-moving players keep their current zoomed or
         * default size. In zoomable mode a horizontal drag keeps the zoom size, while a vertical
         * drag blends x, width and height between the default and zoom layouts.
         */
        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            try {
                if (mProperty!!.isZoom && mProperty!!.isMoveAble) {
                    mPlayerView.setBlackHide()
                    setPlayerLayout(
                        left, top,
                        mProperty!!.width_ZOOM, mProperty!!.height_ZOOM
                    )
                } else if (mProperty!!.isMoveAble) {
                    mPlayerView.setBlackHide()
                    setPlayerLayout(
                        left, top,
                        mProperty!!.width, mProperty!!.height
                    )
                } else if (mProperty!!.isZoomAble) {
                    if (mbMoveHor) {
                        mPlayerView.setBlackHide()
                        setPlayerLayout(
                            left, top,
                            mProperty!!.width_ZOOM, mProperty!!.height_ZOOM
                        )
                        return
                    }
                    // scale x and size between the default and zoom layouts by the vertical drag progress
                    val pos_div =
                        (top - mProperty!!.posY).toFloat()
                    val r_div =
                        (mProperty!!.posY_ZOOM - mProperty!!.posY).toFloat()
                    val renderx_div =
                        (mProperty!!.posX_ZOOM - mProperty!!.posX).toFloat()
                    val render_x =
                        (mProperty!!.posX + renderx_div * pos_div / r_div).toInt()
                    val w_div =
                        (mProperty!!.width - mProperty!!.width_ZOOM).toFloat()
                    mPlayerWidth =
                        (mProperty!!.width - w_div * pos_div / r_div).toInt()
                    val h_div =
                        (mProperty!!.height - mProperty!!.height_ZOOM).toFloat()
                    mPlayerHeight =
                        (mProperty!!.height - h_div * pos_div / r_div).toInt()
                    mPlayerView.setBlackHide()
                    setPlayerLayout(render_x, top, mPlayerWidth, mPlayerHeight)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception: " + e.message)
            }
        }

        /**
         * Picks the settle target from vertical velocity. For DOWN, a downward fling zooms and an
         * upward one returns to default; for UP it is mirrored. With zero velocity the current
         * state is kept, except that DOWN from default and UP from default both go back to
         * default. Targets are one pixel off the stored positions; the exact layout is applied
         * when the helper reaches idle. mDragZoom is written only for DOWN and UP drag types.
         */
        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            super.onViewReleased(releasedChild, xvel, yvel)
            try {
                if (!mProperty!!.isZoomAble || mbMoveHor) {
                    return
                }
                var render_status = false
                if (mProperty!!.dragType === NetPlayerUtils.DRAG_TYPE.DOWN) {
                    if (!mProperty!!.isZoom) {
                        if (yvel > 0) {
                            render_status = true
                            mDragHelper.settleCapturedViewAt(
                                mProperty!!.posX_ZOOM - 1,
                                mProperty!!.posY_ZOOM - 1
                            )
                        } else {
                            mDragHelper.settleCapturedViewAt(
                                mProperty!!.posX + 1,
                                mProperty!!.posY + 1
                            )
                        }
                    } else {
                        if (yvel < 0) {
                            mDragHelper.settleCapturedViewAt(
                                mProperty!!.posX + 1,
                                mProperty!!.posY + 1
                            )
                        } else {
                            render_status = true
                            mDragHelper.settleCapturedViewAt(
                                mProperty!!.posX_ZOOM - 1,
                                mProperty!!.posY_ZOOM - 1
                            )
                        }
                    }
                    mDragZoom = render_status
                } else if (mProperty!!.dragType === NetPlayerUtils.DRAG_TYPE.UP) {
                    if (mProperty!!.isZoom) {
                        if (yvel > 0) {
                            mDragHelper.settleCapturedViewAt(
                                mProperty!!.posX + 1,
                                mProperty!!.posY + 1
                            )
                        } else {
                            render_status = true
                            mDragHelper.settleCapturedViewAt(
                                mProperty!!.posX_ZOOM - 1,
                                mProperty!!.posY_ZOOM - 1
                            )
                        }
                    } else {
                        if (yvel < 0) {
                            render_status = true
                            mDragHelper.settleCapturedViewAt(
                                mProperty!!.posX_ZOOM - 1,
                                mProperty!!.posY_ZOOM - 1
                            )
                        } else {
                            mDragHelper.settleCapturedViewAt(
                                mProperty!!.posX + 1,
                                mProperty!!.posY + 1
                            )
                        }
                    }
                    mDragZoom = render_status
                }
                // Starts the redraw cycle so computeScroll keeps advancing the settle animation.
                invalidate()
            } catch (e: Exception) {
                Log.e(TAG, "Exception: " + e.message)
            }
        }

        /**
         * Only the player can be dragged, and only when the property allows it.
         */
        override fun tryCaptureView(capturedChild: View, pointerId: Int): Boolean {
            return capturedChild == mPlayerView && mProperty!!.isTransAble
        }
    }

    /**
     * Advances any settle started by settleCapturedViewAt or smoothSlideViewTo one frame at a
     * time, and keeps requesting frames until the helper reports it is finished.
     */
    override fun computeScroll() {
        super.computeScroll()
        try {
            if (mDragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this)
            }
        } catch (e: Exception) {
            Log.e(TAG, "e: " + e.message)
        }
    }

    /**
     * Registered on mProperty in initSetting. Zoom and full-screen changes are forwarded to the
     * style listener and, while the player is shown, to the main web page through
     * sendPlayerViewStatus. Full-screen changes also switch the player's controls and the
     * activity's full-screen mode.
     */
    var mPropertytListener: NetPlayerProperty.OnPropertyListener = object : NetPlayerProperty.OnPropertyListener {
        override fun OnIsZoom(isZoom: Boolean) {
            if (mOnChangeStyleListener != null) {
                mOnChangeStyleListener!!.OnIsZoom(isZoom)
            }
            if (mPlayerView.isShow()) {
                mCtrlCallback.OnNavigationMainWeb(
                    mPlayerView.makeJavascript(
                        "javascript:sendPlayerViewStatus('%s')",
                        mProperty!!.playerStyle
                    )
                )
            }
        }

        override fun OnFullVideo(isFull: Boolean) {
            try {
                if (mOnChangeStyleListener != null) {
                    mOnChangeStyleListener!!.OnIsFull(isFull)
                }
                mPlayerView.setControlFull(mProperty!!.isShowStatus_FULL, mIsWide, isFull)
                Log.i(TAG, "OnFullVideo: isFull:$isFull")
                if (isFull) {
                    (context as MainActivity).processFullScreen(true, true)
                } else {
                    (context as MainActivity).processFullScreen(false, true)
                }
                if (mPlayerView.isShow()) {
                    mCtrlCallback.OnNavigationMainWeb(
                        mPlayerView.makeJavascript(
                            "javascript:sendPlayerViewStatus('%s')",
                            mProperty!!.playerStyle
                        )
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception: " + e.message)
            }
        }
    }

    /**
     * One-time setup, run as soon as the view has a non-zero size. It creates both property
     * objects, reads the display size, forces portrait, replays any property JSON that arrived too
     * early, and then signals readiness. Because the display metrics are read before portrait is
     * requested, mDw and mDh reflect the orientation at that moment.
     */
    fun initSetting() {
        Log.i(TAG, "initSetting: mbFrameInited:$mbFrameInited, width:$width, height:$height")
        if (!mbFrameInited && width > 0 && height > 0) {
            mbFrameInited = true
            mProperty = NetPlayerProperty(width, height)
            mPropertyNew = NetPlayerProperty(width, height)
            mProperty!!.setOnPropertyListener(mPropertytListener)

            val metrics = DisplayMetrics()
            mActivity.windowManager.defaultDisplay.getMetrics(metrics)
            mDw = metrics.widthPixels
            mDh = metrics.heightPixels
            mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            // setPlayerProperty stored this string because mProperty did not exist yet; it now
            // finds mProperty set and clears the pending copy.
            if (mPropertyTemp != "") {
                setPlayerProperty(mPropertyTemp)
            }
            if (mOnNetPlayerLayoutListener != null) {
                mOnNetPlayerLayoutListener!!.onPlayerReady()
            }
        }
    }

    fun isShow(): Boolean {
        return mPlayerView.isShow()
    }

    fun isZoom(): Boolean {
        // Throws if called before initSetting has created mProperty.
        return mProperty!!.isZoom
    }

    /**
     * Rotating to landscape enters full screen when allowed, and rotating back to portrait
     * restores the saved inline position if the player was full screen.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            when (newConfig.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    mIsWide = true
                    if (mProperty!!.isFullAble) {
                        setFullVideo(mIsWide)
                    }
                }
                Configuration.ORIENTATION_PORTRAIT -> {
                    mIsWide = false
                    if (mProperty!!.isFull) {
                        setResumePlayerPos()
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "e: " + e.message)
        }
    }

    fun onDestroy() {
        mPlayerView.onDestroy()
    }

    /**
     * Pausing the host also stops the video and resets the zoom, full-screen and orientation state
     * through setCloseVideo.
     */
    fun onPause() {
        mPlayerView.onPause()
        setCloseVideo()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        Log.i(TAG, "onSizeChanged: w:$w, h:$h, oldw:$oldw, oldh:$oldh")
        initSetting()
    }

    /**
     * Returns true only when the event lands on the player or the player is full screen. Under
     * standard Android dispatch, an ACTION_DOWN that returns false means the rest of that gesture
     * never reaches this view, so drags always start on the player. Early returns inside the when
     * also skip the double-tap detector.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val render_cosume = false
        try {
            val posX = ev.rawX.toInt()
            val posY = ev.rawY.toInt()
            when (ev.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // Any new touch hides visible controls; a plain tap shows them again on
                    // ACTION_UP.
                    if (mPlayerView.isShowControl()) {
                        mPlayerView.setControlHide()
                    }
                    start = System.currentTimeMillis()
                    // The drag helper sees the DOWN, and the start point is recorded, only for a
                    // hit on a draggable player; otherwise move events measure from the previous
                    // start point.
                    if (isPlayerViewHit(ev.x.toInt(), ev.y.toInt()) && mProperty!!.isTransAble) {
                        mnTouchPosX = posX
                        mnTouchPosY = posY
                        mbMovePlayer = false
                        mDragHelper.processTouchEvent(ev)
                    }
                    mbMoveHor = false
                    mbMoveVer = false
                }

                MotionEvent.ACTION_MOVE -> {
                    if (!mProperty!!.isTransAble) {
                        return if (isPlayerViewHit(ev.x.toInt(), ev.y.toInt()) || mProperty!!.isFull) true else render_cosume
                    }
                    // In zoom-close mode the first movement past the threshold locks the
                    // direction: more than 48 raw pixels sideways means horizontal; otherwise more
                    // than 27 pixels vertically means vertical. For example, dx 30 and dy 40 lock
                    // vertical, and dx 60 locks horizontal. Until a lock is set, moves are not
                    // passed to the helper.
                    if (mProperty!!.isZoomCloseAble) {
                        if (!mbMoveHor && !mbMoveVer) {
                            if (mnTouchPosX - posX <= 48 &&
                                mnTouchPosX - posX >= -48
                            ) {
                                if (mnTouchPosY - posY > 27 ||
                                    mnTouchPosY - posY < -27
                                ) {
                                    mbMoveVer = true
                                    mbMovePlayer = true
                                }
                            } else {
                                mbMoveHor = true
                                mbMovePlayer = true
                            }
                        }

                        if (mbMoveHor || mbMoveVer) {
                            mDragHelper.processTouchEvent(ev)
                        }
                    } else {
                        // Otherwise dragging starts once either axis moves more than 20 raw
                        // pixels, and once started every later move is passed on regardless of
                        // distance.
                        if (mnTouchPosX - posX <= 20 &&
                            mnTouchPosX - posX >= -20
                        ) {
                            if (mnTouchPosY - posY > 20 ||
                                mnTouchPosY - posY < -20 ||
                                mbMovePlayer
                            ) {
                                mbMovePlayer = true
                                mDragHelper.processTouchEvent(ev)
                            }
                        } else {
                            mbMovePlayer = true
                            mDragHelper.processTouchEvent(ev)
                        }
                    }
                }

                MotionEvent.ACTION_UP -> {
                    // A tap without movement on the player shows the controls for 3000 ms and
                    // reports the current size; mbMovePlayer is cleared first here, so
                    // sendSetPlayer is not blocked.
                    if (isPlayerViewHit(ev.x.toInt(), ev.y.toInt()) &&
                        mProperty!!.isMenuAble && !mbMovePlayer
                    ) {
                        if (!mPlayerView.isShowControl()) {
                            mPlayerView.setControlShow(3000)
                        }
                        sendSetPlayer(mPlayerWidth, mPlayerHeight)
                        mbMovePlayer = false
                        return if (isPlayerViewHit(ev.x.toInt(), ev.y.toInt()) || mProperty!!.isFull) true else render_cosume
                    }
                    mbMovePlayer = false
                    if (!mProperty!!.isTransAble) {
                        return if (isPlayerViewHit(ev.x.toInt(), ev.y.toInt()) || mProperty!!.isFull) true else render_cosume
                    }
                    // Releasing inside the property's return area sends the player back to its
                    // inline layout.
                    if (mProperty!!.isReturnAreaPos(posX, posY)) {
                        setInlineVideo()
                        return if (isPlayerViewHit(ev.x.toInt(), ev.y.toInt()) || mProperty!!.isFull) true else render_cosume
                    }
                    // For a frame 1080 pixels wide, the fling needs more than 108 pixels of
                    // horizontal travel within 150 ms. A slower drag closes the video only if it
                    // is released with x below 108 or above 972; otherwise the player slides back
                    // to the zoom position.
                    if (mbMoveHor) {
                        // a quick horizontal fling closes the video
                        if (System.currentTimeMillis() - start < 150 &&
                            (mnTouchPosX - posX > mProperty!!.frameWidth * 0.1 ||
                                    mnTouchPosX - posX < -mProperty!!.frameWidth * 0.1)
                        ) {
                            setCloseVideo()
                            return if (isPlayerViewHit(ev.x.toInt(), ev.y.toInt()) || mProperty!!.isFull) true else render_cosume
                        }
                        if (posX < mProperty!!.frameWidth * 0.1 ||
                            posX > mProperty!!.frameWidth * 0.9
                        ) {
                            setCloseVideo()
                            return if (isPlayerViewHit(ev.x.toInt(), ev.y.toInt()) || mProperty!!.isFull) true else render_cosume
                        }
                        mDragHelper.smoothSlideViewTo(
                            mPlayerView,
                            mProperty!!.posX_ZOOM,
                            mProperty!!.posY_ZOOM
                        )
                        invalidate()
                    }
                    // The UP is always passed on so the helper can end the drag and call
                    // onViewReleased.
                    mDragHelper.processTouchEvent(ev)
                }
            }
            if (mProperty!!.isDoubleTapAble) {
                mGestureDetector.onTouchEvent(ev)
            }
        } catch (e: Exception) {
            Log.e(TAG, "e: " + e.message)
        }
        return if (isPlayerViewHit(ev.x.toInt(), ev.y.toInt()) || mProperty!!.isFull) true else render_cosume
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Log.i(TAG, "onWindowFocusChanged: hasFocus:$hasFocus")
        initSetting()
    }

    /**
     * Stops playback and resets the layout to a non-full, non-zoomed, portrait state, including
     * clearing the activity's full-screen flag. The player view's own visibility is left to
     * stopVideo.
     */
    fun setCloseVideo() {
        Log.i(TAG, "setCloseVideo:")
        try {
            mPlayerView.stopVideo()
            setBackgroundColor(Color.TRANSPARENT)
            mProperty!!.setFull(false)
            mProperty!!.setZoom(false)
            mbMoveHor = false
            mbMoveVer = false
            (context as MainActivity).apply {
                mFullMode = false
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception e:" + e.message)
        }
    }

    /**
     * Reports the current size to the page; sendSetPlayer still sends nothing if mbMovePlayer is
     * true, and the flag is cleared only afterwards.
     */
    fun setControlShow() {
        val display = !mPlayerView.isShowControl()
        sendSetPlayer(mPlayerWidth, mPlayerHeight)
        mbMovePlayer = false
    }

    /**
     * Switches to full screen. The inline position and size are saved only when not already full,
     * so repeated calls keep the original restore point. Landscape fills the screen using the
     * saved display size swapped, while portrait centres a 16:9 player; for example, 1080x1920
     * gives a height of 607 at y 657. MainActivity's mFullMode then chooses between sensor
     * landscape and free sensor rotation.
     */
    fun setFullVideo(isWide: Boolean) {
        try {
            if (mPlayerView.isHide()) {
                return
            }

            mPlayerView.setControlHide()
            if (!mProperty!!.isFull) {
                val lp = mPlayerView.layoutParams as LayoutParams
                mnPosXOld = lp.leftMargin
                mnPosYOld = lp.topMargin
                mPlayerWidthOld = mPlayerWidth
                mPlayerHeightOld = mPlayerHeight
            }
            mProperty!!.setZoom(false)
            mProperty!!.setFull(true)
            setBackgroundColor(Color.BLACK)
            if (isWide) {
                setPlayerLayout(0, 0, mDh, mDw)
            } else {
                // 16:9 player centered vertically
                val h = mDw * 9 / 16
                setPlayerLayout(0, mDh / 2 - h / 2, mDw, h)
            }

            if (mProperty!!.isMenuAble) {
                mPlayerView.setControlOnePosition()
            }
            (context as MainActivity).apply {
                if (mFullMode) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                } else {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    /**
     * Returns a visible player to the default layout from the properties, clearing zoom and
     * full-screen state and forcing portrait.
     */
    fun setInlineVideo() {
        try {
            if (mPlayerView.isHide()) {
                return
            }
            mPlayerView.setControlHide()
            setBackgroundColor(Color.TRANSPARENT)
            mProperty!!.setZoom(false)
            mProperty!!.setFull(false)
            mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            setPlayerLayout(
                mProperty!!.posX, mProperty!!.posY,
                mProperty!!.width, mProperty!!.height
            )
            if (mProperty!!.isMenuAble) {
                mPlayerView.setControlOnePosition()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception. " + e.message)
        }
    }

    fun setPauseVideo() {
        mPlayerView.pauseVideo()
    }

    /**
     * A hidden player is first reset to the default layout so that show() receives the default
     * size rather than a stale one.
     */
    fun setPlayVideo(src: String?) {
        Log.i(TAG, "setPlayVideo: src:$src")
        try {
            if (mPlayerView.isHide()) {
                mProperty!!.setZoom(false)
                mProperty!!.setFull(false)
                setPlayerLayout(
                    mProperty!!.posX, mProperty!!.posY,
                    mProperty!!.width, mProperty!!.height
                )
            }
            mPlayerView.show(mPlayerWidth, mPlayerHeight)
            mPlayerView.setPlayVideo(src, mProperty!!.isLive)
        } catch (e: Exception) {
            Log.e(TAG, "Exception e:" + e.message)
        }
    }

    /**
     * Single path for moving or resizing the player. The new size is sent to the page before the
     * fields are updated, then the player is laid out. In scroll mode, playback pauses when the
     * player's vertical centre leaves this view; for example, y -250 with height 400 puts the
     * centre at -50, which pauses.
     */
    fun setPlayerLayout(x: Int, y: Int, width: Int, height: Int) {
        Log.i(TAG, "setPlayerLayout: ")
        try {
            sendSetPlayer(width, height)
            mPlayerWidth = width
            mPlayerHeight = height
            mPlayerView.setControlLayout(x, y, width, height)
            if (mProperty!!.isScrollAble) {
                if (y + height / 2 < 0 || y + height / 2 > getHeight()) {
                    setPauseVideo()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    /**
     * Parses a JSON object whose keys name sections, each holding an object. default sets the
     * normal position, drag mode and limits; zoom sets the zoomed position, drag type and return
     * area; scroll sets the attach flag, limits and scroll position; full sets the status-bar and
     * mode options. Values go into mPropertyNew and the change count is bumped, so the next
     * setPlayerVideo applies them. Unknown keys are parsed but ignored.
     */
    fun setPlayerProperty(dataStr: String) {
        Log.i(TAG, "setPlayerProperty: dataStr:$dataStr")
        try {
            // Parsing happens before the null check, so invalid JSON is rejected even when it
            // would otherwise be stored for later.
            val jsonParser = JSONObject(dataStr)
            if (mProperty == null) {
                mPropertyTemp = dataStr
                return
            }
            if (mPropertyTemp != "") {
                mPropertyTemp = ""
            }
            mProperty!!.setPropertyChangeCnt()
            mPropertyJSON = dataStr
            val keys = jsonParser.keys()
            // The staging object is reset first, so sections missing from this JSON do not keep
            // values from an earlier call.
            mPropertyNew!!.initialization()
            var jobj: JSONObject
            while (keys.hasNext()) {
                val key = keys.next()
                // A key whose value is not an object throws JSONException, which ends the loop and
                // leaves later sections unapplied.
                jobj = jsonParser.getJSONObject(key)
                val json = parserJson(mProperty!!.frameWidth, mProperty!!.frameHeight)
                json.setJson(jobj)
                when (key) {
                    "default" -> {
                        mPropertyNew!!.setPositionMode(
                            json.XMODE, json.YMODE,
                            json.WMODE, json.HMODE, json.MMODE
                        )
                        mPropertyNew!!.dragMode = json.drag_mode
                        mPropertyNew!!.setPlayerPosition(json.x, json.y, json.w, json.h)
                        mPropertyNew!!.setLimitPos(
                            json.limitRect.left,
                            json.limitRect.top,
                            json.limitRect.right,
                            json.limitRect.bottom
                        )
                    }
                    "zoom" -> {
                        mPropertyNew!!.setPositionMode_ZOOM(
                            json.XMODE, json.YMODE,
                            json.WMODE, json.HMODE, json.MMODE
                        )
                        mPropertyNew!!.setDragZoom(
                            json.drag_mode, json.drag_type,
                            json.x, json.y, json.w, json.h
                        )
                        mPropertyNew!!.setReturnArea(
                            json.returnArea.left,
                            json.returnArea.top, json.returnArea.right, json.returnArea.bottom
                        )
                    }
                    "scroll" -> {
                        mPropertyNew!!.isAttach = json.isAttach
                        mPropertyNew!!.setLimitPos_ATTACH(
                            json.limitRect.left,
                            json.limitRect.top,
                            json.limitRect.right,
                            json.limitRect.bottom
                        )
                        mPropertyNew!!.setScrollPosX(json.x)
                        mPropertyNew!!.setScrollPosY(json.y)
                    }
                    "full" -> mPropertyNew!!.setFullMode(json.showStatusBar, json.MMODE)
                }
            }
        } catch (e: JSONException) {
            Log.e(TAG, "JSONException: " + e.message)
        }
    }

    /**
     * Loads a video described by JSON. The page always receives the raw parameters first. Nothing
     * else happens until a property set has been received, and a missing or empty src stops it
     * too. When the property count has changed, the staged properties become live and the default
     * layout and setup script are applied. Scripts, page-supplied position hints, and title and
     * link are applied next, and playback starts last.
     */
    fun setPlayerVideo(dataStr: String) {
        Log.i(TAG, "setPlayerVideo: dataStr:$dataStr")
        mPlayerView.evaluateJavascript("javascript:setParam('%s')", toJsStringContent(dataStr))
        if (mProperty == null) {
            Log.e(TAG, "setPlayerVideo: mProperty is null")
            return
        }
        if (mProperty!!.propertyChangeCnt == 0) {
            return
        }
        try {
            val jsonParser = JSONObject(dataStr)
            val json = parserJson(mProperty!!.frameWidth, mProperty!!.frameHeight)
            json.setJson(jsonParser)
            if (json.src == "") {
                return
            }
            // Applying a new property set also lays out the default position, sends the property
            // JSON to the page and clears the zoom state.
            if (mnCurPropertyCnt != mProperty!!.propertyChangeCnt) {
                mnCurPropertyCnt = mProperty!!.propertyChangeCnt
                mProperty!!.copy(mPropertyNew)
                setPlayerLayout(
                    mProperty!!.posX, mProperty!!.posY,
                    mProperty!!.width, mProperty!!.height
                )
                sendSetupPlayer(mPropertyJSON)
                mProperty!!.setZoom(false)
            }
            mProperty!!.isLive = json.isLive
            // Registers each script key with the value at the same index; mScriptVal is read with
            // the same indexes as mScriptKey.
            if (json.mScriptKey.size > 0) {
                val sizeScriptKey = json.mScriptKey.size
                var i = 0
                while (true) {
                    mProperty!!.addScript(json.mScriptKey[i], json.mScriptVal[i])
                    if (i + 1 >= sizeScriptKey) {
                        break
                    }
                    i++
                }
            }
            val display = (context as MainActivity).windowManager.defaultDisplay
            display.getSize(Point())
            // This block needs every one of its keys as a numeric string; a missing key or a
            // non-number ends it early with only a log entry, leaving the earlier attach limit and
            // scroll position as they were.
            try {
                if (jsonParser.getString("playerX").toDouble() != 0.0) {
                    jsonParser.getString("playerX").toDouble()
                }
                // Bumping the count here means the next setPlayerVideo again copies mPropertyNew
                // into mProperty and re-applies the default layout.
                mProperty!!.setPropertyChangeCnt()
                // The page values are multiplied by display density to get pixels; for example, a
                // limitTopPosition of 50 at density 3 gives an attach top limit of 150. A
                // videoBannerPosition of -1 adds no offset and a scrollPosition of -1 is ignored.
                var top = jsonParser.getString("defaultTopPosition").toDouble().toInt()
                val limitT = jsonParser.getString("limitTopPosition").toDouble().toInt()
                val webScrollY = jsonParser.getString("scrollPosition").toDouble().toInt()
                if (jsonParser.getString("videoBannerPosition").toDouble() != -1.0) {
                    top += jsonParser.getString("videoBannerPosition").toDouble().toInt()
                }
                val metrics = DisplayMetrics()
                display.getMetrics(metrics)
                val density = metrics.density
                mProperty!!.setLimitPos_ATTACH(-1, (limitT * density).toInt(), -1, -1)
                mProperty!!.setScrollPosY((top * density).toInt())
                if (webScrollY != -1) {
                    mProperty!!.setWebScrollPosY((webScrollY * metrics.density).toInt())
                }
            } catch (e: JSONException) {
                Log.i(TAG, "playerX check JSONException: " + e.message)
            } catch (e: NumberFormatException) {
                Log.i(TAG, "playerX check NumberFormatException: " + e.message)
            }

            try {
                mPlayerView.setMovieInfo(
                    jsonParser.getString("title"),
                    jsonParser.getString("linkUrl")
                )
            } catch (e: JSONException) {
                // Without a title or link the player is given empty strings instead of the
                // previous video's info.
                mPlayerView.setMovieInfo("", "")
                Log.i(TAG, "check check JSONException: " + e.message)
            }

            // call web script
            sendSetupPlayer(dataStr)
            setPlayVideo(json.src)
        } catch (e: JSONException) {
            Log.e(TAG, "setPlayerVideo error JSONException: " + e.message)
        }
    }

    /**
     * Restores the position and size saved by setFullVideo and leaves full screen; the zoom state
     * is not changed.
     */
    fun setResumePlayerPos() {
        try {
            if (mPlayerView.isHide()) {
                return
            }
            mPlayerView.setControlHide()
            setBackgroundColor(Color.TRANSPARENT)
            mProperty!!.setFull(false)
            setPlayerLayout(mnPosXOld, mnPosYOld, mPlayerWidthOld, mPlayerHeightOld)
            if (mProperty!!.isMenuAble) {
                mPlayerView.setControlOnePosition()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    fun setStartVideo() {
        mPlayerView.startVideo()
    }

    /**
     * Records the web scroll offset on every call, but repositions only in scroll mode. It then
     * places the player at the default position pulled inside limitPos_ATTACH, keeping its current
     * size, where -1 means unbounded. For example, posY 100 and a top limit of 300 put it at 300;
     * if the bottom limit is 500 and the height is 400, y becomes 100.
     */
    fun setWebScroll(scrollX: Int, scrollY: Int, width: Int, height: Int) {
        try {
            mProperty!!.setWebScrollPosX(scrollX)
            mProperty!!.setWebScrollPosY(scrollY)
            if (!mProperty!!.isScrollAble) {
                return
            }
            val rect = mProperty!!.limitPos_ATTACH
            var render_x = mProperty!!.posX
            var render_y = mProperty!!.posY
            if (rect.left != -1) {
                if (render_x < rect.left) {
                    render_x = rect.left
                }
            }
            if (rect.top != -1) {
                if (render_y < rect.top) {
                    render_y = rect.top
                }
            }
            if (rect.right != -1) {
                if (render_x + mPlayerWidth > rect.right) {
                    render_x = rect.right - mPlayerWidth
                }
            }
            if (rect.bottom != -1) {
                if (render_y + mPlayerHeight > rect.bottom) {
                    render_y = rect.bottom - mPlayerHeight
                }
            }
            setPlayerLayout(render_x, render_y, mPlayerWidth, mPlayerHeight)
        } catch (e: Exception) {
            Log.e(TAG, "Exception e:" + e.message)
        }
    }

    /**
     * Controls are hidden even when the drag mode is not ZOOM and the method then stops. Otherwise
     * it leaves full screen if needed, forces portrait and applies the zoom layout.
     */
    fun setZoomVideo() {
        try {
            if (mPlayerView.isHide()) {
                return
            }
            mPlayerView.setControlHide()
            if (mProperty!!.dragMode !== NetPlayerUtils.DRAG_MODE.ZOOM) {
                return
            }
            setBackgroundColor(Color.TRANSPARENT)
            mProperty!!.setZoom(true)
            if (mProperty!!.isFull) {
                mProperty!!.setFull(false)
            }
            mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            setPlayerLayout(
                mProperty!!.posX_ZOOM,
                mProperty!!.posY_ZOOM,
                mProperty!!.width_ZOOM,
                mProperty!!.height_ZOOM
            )
            if (mProperty!!.isMenuAble) {
                mPlayerView.setControlOnePosition()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    /**
     * Called once from initSetting after the properties exist, so property and video calls made
     * from it are applied immediately.
     */
    interface OnNetPlayerLayoutListener {
        fun onPlayerReady()
    }

    interface OnChangeStyleListener {
        fun OnIsZoom(isZoom: Boolean)
        fun OnIsFull(isFull: Boolean)
    }


    /**
     * Receives requests from the player's page. Close, full-screen, inline and small requests map
     * onto the layout methods. Navigation and script keys run JavaScript in the main web view, and
     * prepare starts playback and reports the size.
     */
    var mCtrlCallback: NetPlayerView.OnWebViewCallback = object : NetPlayerView.OnWebViewCallback {
        override fun OnCloseVideo() {
            setCloseVideo()
        }

        override fun OnFullVideo() {
            setFullVideo(mIsWide)
        }

        override fun OnInlineVideo() {
            setInlineVideo()
        }

        override fun OnNavigationMainWeb(javascript: String?) {
            if (mMainWeb != null) {
                // A null script here throws on the !! rather than being skipped.
                mMainWeb!!.loadUrl(javascript!!)
            }
        }

        override fun OnPrepareVideo() {
            mPlayerView.playVideo()
            sendSetPlayer(mPlayerWidth, mPlayerHeight)
        }

        override fun OnScriptCallback(key: String?) {
            // Script keys come from the scriptKey and scriptVal pairs registered in
            // setPlayerVideo; an empty value means nothing is registered, and nothing runs.
            val val_script = mProperty!!.getScript(key)
            if (val_script == "") {
                return
            }
            mPlayerView.setControlHide()
            if (mMainWeb != null) {
                mMainWeb!!.loadUrl(val_script)
            }
        }

        override fun OnSmallVideo() {
            setZoomVideo()
        }
    }

    /**
     * The player starts attached but hidden, and is shown by setPlayVideo.
     */
    init {
        mPlayerView.setOnWebViewCallback(mCtrlCallback)
        addView(mPlayerView)
        setBackgroundColor(Color.TRANSPARENT)
        mPlayerView.hide()
    }
}
