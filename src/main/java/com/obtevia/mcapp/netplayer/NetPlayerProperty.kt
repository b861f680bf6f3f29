/*
 * Holds the placement and behaviour state of one video player shown over a web page: its position
 * and size in normal and zoom states, the full/zoom flags, the drag modes, the limit and return
 * rectangles, a key-to-script table and the scroll offsets. setPlayerPosition and setDragZoom
 * convert incoming coordinates using the per-axis mode flags and the frame size, so setFrameSize,
 * setPositionMode and setPositionMode_ZOOM must be called before them. The Able getters derive the
 * allowed UI actions from the full and zoom flags and the active drag mode. posX/posY add a scroll
 * offset that is nonzero only when attached. setFull and setZoom notify the registered listener.
 */
package com.obtevia.mcapp.netplayer

import android.graphics.Rect
import com.obtevia.mcapp.util.Log

class NetPlayerProperty(frameWidth: Int, frameHeight: Int) {
    val TAG = "NetPlayerProperty"

    val limitPos = Rect()
    val returnArea = Rect()
    val limitPos_ATTACH = Rect()
    /**
     * m_scriptKey and m_scriptVal are parallel lists: the value for the key at index i is at index
     * i, so every insert and clear must touch both. Keys may be null, and indexOf matches a null
     * key too.
     */
    private val m_scriptKey = java.util.ArrayList<String?>()
    private val m_scriptVal = java.util.ArrayList<String>()

    var posX_ZOOM: Int = 0
        private set
    var posY_ZOOM: Int = 0
        private set
    var width_ZOOM: Int = 0
        private set
    var height_ZOOM: Int = 0
        private set
    private var mbIsZoom: Boolean = false
    private var mbIsFull: Boolean = false
    private var m_onPropertyListener: OnPropertyListener? = null
    private var mnPosX: Int = 0
    private var mnPosY: Int = 0
    var width: Int = 0
        private set
    var height: Int = 0
        private set
    var dragType: NetPlayerUtils.DRAG_TYPE? = null
        private set
    var dragMode: NetPlayerUtils.DRAG_MODE? = null
    var dragMode_ZOOM: NetPlayerUtils.DRAG_MODE? = null
        private set
    val isFull: Boolean
        get() = mbIsFull
    val isZoom: Boolean
        get() = mbIsZoom
    /**
     * The stored position plus scrollPosX, which is 0 unless attached scrolling applies.
     */
    val posX: Int
        get() = mnPosX + scrollPosX
    val posY: Int
        get() = mnPosY + scrollPosY
    /**
     * Full takes precedence: a player that is both full and zoomed reports "full".
     */
    val playerStyle: String
        get() = if (mbIsFull)
            "full"
        else if (mbIsZoom)
            "zoom"
        else
            "default"
    var isAttach: Boolean = false
    var frameWidth: Int = 0
        private set
    var frameHeight: Int = 0
        private set
    var isLive: Boolean = false
        set
    var xMODE: Boolean = false
        private set
    var yMODE: Boolean = false
        private set
    var wMODE: Boolean = false
        private set
    var hMODE: Boolean = false
        private set
    var mMODE: Boolean = false
        private set
    var xMODE_ZOOM: Boolean = false
        private set
    var yMODE_ZOOM: Boolean = false
        private set
    var wMODE_ZOOM: Boolean = false
        private set
    var hMODE_ZOOM: Boolean = false
        private set
    var mMODE_ZOOM: Boolean = false
        private set
    var mMODE_FULL: Boolean = false
        private set
    /**
     * Only setPropertyChangeCnt changes this; neither initialization nor copy resets or copies it.
     */
    var propertyChangeCnt = 0
        private set
    private var m_nPosX_SCROLL: Int = 0
    private var m_nPosY_SCROLL: Int = 0
    /**
     * Subtracted from the player's own scroll position in scrollPosX/scrollPosY; neither
     * initialization nor copy touches these.
     */
    private var mnWebScrollX: Int = 0
    private var mnWebScrollY: Int = 0

    var linkUrl: String = ""
    var title: String = ""

    init {
        // setFrameSize must run first because initialization reads frameWidth/frameHeight to build
        // the default limitPos.
        setFrameSize(frameWidth, frameHeight)
        initialization()
    }

    /**
     * Inserts or replaces: a new key gets idx equal to the list size, so add(idx, ...) appends to
     * both lists; an existing key only has its value replaced, keeping the pair at the same index.
     * Exceptions are logged and swallowed.
     */
    fun addScript(key : String?, script : String) {
        try {
            var idx : Int = m_scriptKey.indexOf(key)
            if (idx == -1) {
                idx = m_scriptKey.size
                m_scriptKey.add(idx, key)
                m_scriptVal.add(idx, script)
            } else {
                m_scriptVal.set(idx, script)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    /**
     * Resets to defaults first, so if property is null the !! throws, the exception is logged and
     * this object keeps the initialization defaults. Frame size, web scroll, the change counter,
     * linkUrl, title and the listener are not copied. An exception part way through leaves a mix
     * of copied and default values.
     */
    fun copy(property: NetPlayerProperty?) {
        initialization()
        try
        {
            isLive = property!!.isLive
            xMODE = property.xMODE
            yMODE = property.yMODE
            wMODE = property.wMODE
            hMODE = property.hMODE
            xMODE_ZOOM = property.xMODE_ZOOM
            yMODE_ZOOM = property.yMODE_ZOOM
            wMODE_ZOOM = property.wMODE_ZOOM
            hMODE_ZOOM = property.hMODE_ZOOM
            mMODE = property.mMODE
            dragMode = property.dragMode
            mnPosX = property.mnPosX
            mnPosY = property.mnPosY
            width = property.width
            height = property.height
            mbIsZoom = property.mbIsZoom
            mMODE_ZOOM = property.mMODE_ZOOM
            dragType = property.dragType
            dragMode_ZOOM = property.dragMode_ZOOM
            posX_ZOOM = property.posX_ZOOM
            posY_ZOOM = property.posY_ZOOM
            width_ZOOM = property.width_ZOOM
            height_ZOOM = property.height_ZOOM
            isAttach = property.isAttach
            mbIsFull = property.mbIsFull
            isShowStatus_FULL = property.isShowStatus_FULL
            mMODE_FULL = property.mMODE_FULL
            limitPos.set(property.limitPos)
            limitPos_ATTACH.set(property.limitPos_ATTACH)
            returnArea.set(property.returnArea)

            m_scriptKey.clear()
            m_scriptVal.clear()
            // Rebuilding both lists in the same order keeps each key paired with its value.
            for (i in 0..property.m_scriptKey.size - 1) {
                m_scriptKey.add(i, property.m_scriptKey[i])
                m_scriptVal.add(i, property.m_scriptVal[i])
            }
            m_nPosX_SCROLL = property.m_nPosX_SCROLL
            m_nPosY_SCROLL = property.m_nPosY_SCROLL
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    /**
     * Returns an empty string when the key is absent or the lookup fails.
     */
    fun getScript(key : String?) : String {
        var ret = ""

        try {
            val idx = m_scriptKey.indexOf(key)
            if (idx == -1)
                return ret

            ret = m_scriptVal[idx]
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }

        return ret
    }

    /**
     * Defaults: every position mode flag true, so coordinates are taken as given; normal drag mode
     * ZOOM; menu allowed in full mode; attach limits all -1, meaning no clamping. returnArea, web
     * scroll and the change counter are left as they are.
     */
    fun initialization() {
        try {
            isLive = true
            xMODE = true
            yMODE = true
            wMODE = true
            hMODE = true
            xMODE_ZOOM = true
            yMODE_ZOOM = true
            wMODE_ZOOM = true
            hMODE_ZOOM = true
            mMODE = true

            dragMode = NetPlayerUtils.DRAG_MODE.ZOOM

            mnPosX = 0
            mnPosY = 0
            width = 0
            height = 0
            limitPos.set(0, 0, frameWidth, frameHeight)
            mbIsZoom = false
            mMODE_ZOOM = false

            dragType = NetPlayerUtils.DRAG_TYPE.DOWN
            dragMode_ZOOM = NetPlayerUtils.DRAG_MODE.ZOOM
            posX_ZOOM = 0
            posY_ZOOM = 0
            width_ZOOM = 0
            height_ZOOM = 0

            isAttach = false
            // An edge of -1 disables that side's clamp in scrollPosX/scrollPosY.
            limitPos_ATTACH.set(-1, -1, -1, -1)
            mbIsFull = false
            isShowStatus_FULL = false
            mMODE_FULL = true

            if (!m_scriptKey.isEmpty())
                m_scriptKey.clear()
            if (!m_scriptVal.isEmpty())
                m_scriptVal.clear()
            m_nPosX_SCROLL = 0
            m_nPosY_SCROLL = 0
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    /**
     * True only when zoomed and not full, with the zoom menu flag off and the zoom drag mode MOVE.
     */
    val isDoubleTapAble: Boolean
        get() = !mbIsFull && mbIsZoom && !mMODE_ZOOM && dragMode_ZOOM == NetPlayerUtils.DRAG_MODE.MOVE

    val isFullAble: Boolean
        get() = true

    /**
     * Three cases: full with mMODE_FULL gives true; zoomed (not full) with mMODE_ZOOM gives true;
     * otherwise only the normal state with mMODE gives true. For example, zoomed with mMODE_ZOOM
     * false gives false even when mMODE is true.
     */
    val isMenuAble: Boolean
        get() {
            if (mbIsFull && mMODE_FULL) {
                return true
            }

            if (!mbIsFull && mbIsZoom && mMODE_ZOOM) {
                return true
            }

            return if (mbIsFull || mbIsZoom || !mMODE) {
                false
            } else true
        }

    /**
     * The drag mode that counts is dragMode in the normal state and dragMode_ZOOM when zoomed.
     */
    val isMoveAble: Boolean
        get() {
            if (mbIsFull) {
                return false
            }

            if (!mbIsZoom && dragMode == NetPlayerUtils.DRAG_MODE.MOVE) {
                return true
            }

            return mbIsZoom && dragMode_ZOOM == NetPlayerUtils.DRAG_MODE.MOVE

        }

    // An edge of -1 in returnArea means that side is unbounded
    fun isReturnAreaPos(x: Int, y: Int): Boolean {
        if (mbIsFull) {
            return false
        }

        if (!mbIsZoom) {
            return false
        }

        if (dragMode_ZOOM != NetPlayerUtils.DRAG_MODE.MOVE) {
            return false
        }

        // Each bounded edge is inclusive: x equal to left or right still passes. Example:
        // returnArea (10, 20, -1, -1) rejects (5, 30) because left 10 > 5, and accepts (10, 500)
        // because right and bottom are unbounded.
        if (returnArea.left != -1 && returnArea.left > x) {
            return false
        }
        if (returnArea.top != -1 && returnArea.top > y) {
            return false
        }
        if (returnArea.right != -1 && returnArea.right < x) {
            return false
        }
        return if (returnArea.bottom == -1 || returnArea.bottom >= y) {
            true
        } else false

    }

    // Scroll offset relative to the web page, clamped to limitPos_ATTACH (-1 = no limit)
    val scrollPosX: Int
        get() {
            try {
                // && binds tighter than ||, so this applies either when attached in the normal
                // non-full state or when attached, zoomed and in zoom drag mode ZOOM; the zoom
                // branch does not check the full flag.
                if (isScrollAble || mbIsZoom && dragMode_ZOOM == NetPlayerUtils.DRAG_MODE.ZOOM && isAttach) {
                    // Example: player scroll 300, web scroll 100 gives 200; with limits left 0 and
                    // right 500 and width 320, 200 + 320 > 500 clamps it to 180. The right clamp
                    // runs after the left, so when width exceeds the limit span the result can
                    // fall below left.
                    var nScrollPosX = m_nPosX_SCROLL - mnWebScrollX
                    if (limitPos_ATTACH.left != -1
                        && nScrollPosX < limitPos_ATTACH.left
                    ) {
                        nScrollPosX = limitPos_ATTACH.left
                    }
                    if (limitPos_ATTACH.right != -1) {
                        if (nScrollPosX + width > limitPos_ATTACH.right) {
                            nScrollPosX = limitPos_ATTACH.right - width
                        }
                    }
                    return nScrollPosX
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception: " + e.message)
            }

            return 0
        }

    /**
     * Attached scrolling in the normal state only; the zoom case is handled separately inside
     * scrollPosX/scrollPosY.
     */
    val isScrollAble: Boolean
        get() = !mbIsFull && !mbIsZoom && isAttach

    val scrollPosY: Int
        get() {
            try {
                if (isScrollAble || mbIsZoom && dragMode_ZOOM == NetPlayerUtils.DRAG_MODE.ZOOM && isAttach) {
                    // Same clamping as scrollPosX, with top/bottom limits and height in place of
                    // left/right and width.
                    var nScrollPosY = m_nPosY_SCROLL - mnWebScrollY
                    if (limitPos_ATTACH.top != -1
                        && nScrollPosY < limitPos_ATTACH.top
                    ) {
                        nScrollPosY = limitPos_ATTACH.top
                    }
                    if (limitPos_ATTACH.bottom != -1) {
                        if (nScrollPosY + height > limitPos_ATTACH.bottom) {
                            nScrollPosY = limitPos_ATTACH.bottom - height
                        }
                    }
                    return nScrollPosY
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception: " + e.message)
            }

            return 0
        }

    /**
     * False only when full or when the active drag mode (normal or zoom) is NONE; every other
     * combination allows it.
     */
    val isTransAble: Boolean
        get() {
            if (mbIsFull) {
                return false
            }

            if (!mbIsZoom && dragMode == NetPlayerUtils.DRAG_MODE.NONE) {
                return false
            }

            return !(mbIsZoom && dragMode_ZOOM == NetPlayerUtils.DRAG_MODE.NONE)

        }

    /**
     * The zoom branch does not check the full flag, so a full, zoomed player with zoom drag mode
     * ZOOM still returns true.
     */
    val isZoomAble: Boolean
        get() {
            if (mbIsZoom && dragMode_ZOOM == NetPlayerUtils.DRAG_MODE.ZOOM) {
                return true
            }

            return !mbIsZoom && !mbIsFull && dragMode == NetPlayerUtils.DRAG_MODE.ZOOM

        }

    val isZoomCloseAble: Boolean
        get() {
            if (mbIsFull) {
                return false
            }

            if (!mbIsZoom) {
                return false
            }

            return dragMode_ZOOM == NetPlayerUtils.DRAG_MODE.ZOOM

        }

    /**
     * dragTypeZoom is written to the single dragType field, which is shared with the normal state.
     * Example with frame 1080x1920: widthZoom 320, heightZoom 0 gives height 180; xMODE_ZOOM false
     * turns posXZoom 10 into 1070, then wMODE_ZOOM false subtracts the width to give 750, placing
     * the right edge 10 pixels from the frame's right. If both sizes are 0, both stay 0. Integer
     * division truncates, so width 100 gives height 56.
     */
    fun setDragZoom(
        dragModeZoom: NetPlayerUtils.DRAG_MODE?,
        dragTypeZoom: NetPlayerUtils.DRAG_TYPE?,
        posXZoom: Int,
        posYZoom: Int,
        widthZoom: Int,
        heightZoom: Int
    ) {
        try {
            dragMode_ZOOM = dragModeZoom
            dragType = dragTypeZoom
            posX_ZOOM = posXZoom
            posY_ZOOM = posYZoom
            width_ZOOM = widthZoom
            height_ZOOM = heightZoom
            // A missing dimension is derived from the other one at 16:9
            if (widthZoom == 0) {
                width_ZOOM = heightZoom * 16 / 9
            }
            if (heightZoom == 0) {
                height_ZOOM = widthZoom * 9 / 16
            }
            // A false mode flag measures that axis from the far frame edge
            if (!xMODE_ZOOM) {
                posX_ZOOM = frameWidth - posXZoom
            }
            if (!yMODE_ZOOM) {
                posY_ZOOM = frameHeight - posYZoom
            }
            if (!wMODE_ZOOM) {
                posX_ZOOM -= width_ZOOM
            }
            if (!hMODE_ZOOM) {
                posY_ZOOM -= height_ZOOM
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    fun setFrameSize(frameWidth: Int, frameHeight: Int) {
        this.frameWidth = frameWidth
        this.frameHeight = frameHeight
    }

    /**
     * The flag is stored before the callback, so the listener already sees the new isFull. A
     * listener exception is logged and the flag keeps its new value.
     */
    fun setFull(mbIsFull: Boolean) {
        this.mbIsFull = mbIsFull
        try {
            m_onPropertyListener?.OnFullVideo(mbIsFull)
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    var isShowStatus_FULL = false
        private set

    fun setFullMode(isShowStatus_FULL: Boolean, mMODE_FULL: Boolean) {
        this.isShowStatus_FULL = isShowStatus_FULL
        this.mMODE_FULL = mMODE_FULL
    }

    /**
     * The four arguments are stored as the Rect's left, top, right and bottom.
     */
    fun setLimitPos(nLimitX: Int, nLimitY: Int, nLimitWidth: Int, nLimitHeight: Int) {
        try {
            limitPos.set(nLimitX, nLimitY, nLimitWidth, nLimitHeight)
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    fun setLimitPos_ATTACH(nLimitX: Int, nLimitY: Int, nLimitWidth: Int, nLimitHeight: Int) {
        try {
            limitPos_ATTACH.set(nLimitX, nLimitY, nLimitWidth, nLimitHeight)
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    fun setOnPropertyListener(onPropertyListener: OnPropertyListener?) {
        m_onPropertyListener = onPropertyListener
    }

    /**
     * Same conversion as setDragZoom, using the normal-state mode flags and fields. Example: width
     * 0, height 180 gives width 320; with frame width 1080, xMODE false and wMODE false, posX 20
     * becomes 1080 - 20 - 320 = 740.
     */
    fun setPlayerPosition(posX: Int, posY: Int, width: Int, height: Int) {
        try {
            mnPosX = posX
            mnPosY = posY
            this.width = width
            this.height = height
            if (width == 0) {
                this.width = height * 16 / 9
            }
            if (height == 0) {
                this.height = width * 9 / 16
            }
            if (!xMODE) {
                mnPosX = frameWidth - posX
            }
            if (!yMODE) {
                mnPosY = frameHeight - posY
            }
            if (!wMODE) {
                mnPosX -= this.width
            }
            if (!hMODE) {
                mnPosY -= this.height
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    /**
     * The flags are read only by the next setPlayerPosition call; changing them does not move a
     * position already stored.
     */
    fun setPositionMode(
        xMODE: Boolean,
        yMODE: Boolean,
        wMODE: Boolean,
        hMODE: Boolean,
        mMODE: Boolean
    ) {
        this.xMODE = xMODE
        this.yMODE = yMODE
        this.wMODE = wMODE
        this.hMODE = hMODE
        this.mMODE = mMODE
    }

    fun setPositionMode_ZOOM(
        xMODE: Boolean,
        yMODE: Boolean,
        wMODE: Boolean,
        hMODE: Boolean,
        mMODE: Boolean
    ) {
        xMODE_ZOOM = xMODE
        yMODE_ZOOM = yMODE
        wMODE_ZOOM = wMODE
        hMODE_ZOOM = hMODE
        mMODE_ZOOM = mMODE
    }

    fun setPropertyChangeCnt() {
        propertyChangeCnt++
    }

    /**
     * Stored as left, top, right, bottom; isReturnAreaPos treats -1 on any side as unbounded.
     */
    fun setReturnArea(nReturnX: Int, nReturnY: Int, nReturnWidth: Int, nReturnHeight: Int) {
        try {
            returnArea.set(nReturnX, nReturnY, nReturnWidth, nReturnHeight)
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    /**
     * The player's raw scroll position; scrollPosX subtracts the web scroll from it and clamps the
     * result.
     */
    fun setScrollPosX(scrollPosX: Int) {
        m_nPosX_SCROLL = scrollPosX
    }

    fun setScrollPosY(scrollPosY: Int) {
        m_nPosY_SCROLL = scrollPosY
    }

    fun setWebScrollPosX(scrollX: Int) {
        mnWebScrollX = scrollX
    }

    fun setWebScrollPosY(scrollY: Int) {
        mnWebScrollY = scrollY
    }

    /**
     * Stored before the callback, as in setFull, so the listener sees the new isZoom.
     */
    fun setZoom(mbIsZoom: Boolean) {
        this.mbIsZoom = mbIsZoom
        try {
            m_onPropertyListener?.OnIsZoom(mbIsZoom)
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }
    }

    interface OnPropertyListener {
        fun OnFullVideo(mbIsFull: Boolean)
        fun OnIsZoom(mbIsZoom: Boolean)
    }
}
