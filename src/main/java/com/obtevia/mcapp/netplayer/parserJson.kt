/*
 * Turns a JSON configuration object into player settings held in public fields: setJson walks the
 * top-level keys, ignores unknown ones and assigns each known one to a flag, mode, rectangle or
 * position. Coordinate strings that contain a dot are scaled by the frame size given to the
 * constructor, and other strings are read as absolute integers. Fields start at their declared
 * defaults. Each call to setJson overwrites only what the object names, so repeated calls build on
 * earlier results while callback entries pile up.
 */
package com.obtevia.mcapp.netplayer

import android.graphics.Rect
import com.obtevia.mcapp.util.Log
import org.json.JSONException
import org.json.JSONObject

/**
 * frameWidth scales fractional horizontal values (x, w, l, r) and frameHeight scales fractional
 * vertical ones (y, h, t, b); changing either later affects only values parsed afterwards.
 */
class parserJson(var frameWidth : Int , var frameHeight: Int) {
    private val TAG = "parserJson"
    var src = ""
    var isLive = true
    var isAttach = false
    var XMODE = true
    var YMODE = true
    var WMODE = true
    var HMODE = true
    var MMODE = true
    /**
     * All four sides start at -1, and any side missing from a later "limit" object keeps -1,
     * whereas returnArea and the position fields start at zero.
     */
    var limitRect = Rect()
    var returnArea = Rect()
    /**
     * mScriptKey and mScriptVal are parallel lists: the callback name at index i in one pairs with
     * the script string at index i in the other.
     */
    var mScriptKey = arrayListOf<String>()
    var mScriptVal = arrayListOf<String>()
    var showStatusBar = false
    var drag_mode = NetPlayerUtils.DRAG_MODE.ZOOM
    var drag_type = NetPlayerUtils.DRAG_TYPE.DOWN
    var x = 0
    var y = 0
    var w = 0
    var h = 0
    init {
        limitRect.set(-1,-1,-1,-1)
        if (!mScriptKey.isEmpty()){
            mScriptKey.clear()
        }
        if (!mScriptVal.isEmpty()){
            mScriptVal.clear()
        }
    }


    /**
     * Reads each top-level key of obj in the JSONObject's iteration order; a key it does not know
     * is passed over with no effect.
     */
    fun setJson(obj : JSONObject) {
        Log.i(TAG, "setJson: obj:" + obj)

        // A JSONException, such as a value of the wrong type for getBoolean or getJSONObject, is
        // logged and ends parsing, and any fields already set stay in place; a
        // NumberFormatException from a malformed number string is not caught here and reaches the
        // caller.
        try {
            val iter: Iterator<String> = obj.keys()
            while(iter.hasNext()) {
                val key = iter.next()
                when (key) {
                    "attach" -> {
                        // isAttach starts false, isLive true and showStatusBar false, and each
                        // changes only when its key is present.
                        isAttach = obj.getBoolean(key)
                    }
                    "src" -> {
                        val value : String = obj.getString(key)
                        src = value
                    }
                    "status" -> {
                        showStatusBar = obj.getBoolean(key)
                    }
                    "live" -> {
                        isLive = obj.getBoolean(key)
                    }
                    "callback" -> {
                        // Each entry of the nested object becomes a name/script pair; calling
                        // setJson twice with the same callback name stores it twice rather than
                        // replacing it.
                        var pos = obj.getJSONObject(key)
                        var iter: Iterator<String> = pos.keys()
                        while(iter.hasNext()) {
                            var key : String = iter.next()
                            var value : String = pos.getString(key)
                            // Inserting at the current size appends, and using the same index for
                            // both lists keeps them aligned.
                            val index: Int = mScriptKey.size
                            mScriptKey.add(index,key)
                            mScriptVal.add(index,value)
                        }
                    }
                    "dmode" -> {
                        var value : String = obj.getString(key)
                        // A mode string other than none, zoom or move leaves drag_mode at its
                        // previous value, which is ZOOM at first.
                        when(value) {
                            "none" -> {
                                drag_mode = NetPlayerUtils.DRAG_MODE.NONE
                            }
                            "zoom" -> {
                                drag_mode = NetPlayerUtils.DRAG_MODE.ZOOM
                            }
                            "move" -> {
                                drag_mode = NetPlayerUtils.DRAG_MODE.MOVE
                            }
                        }
                    }
                    "dtype" -> {
                        var value: String = obj.getString(key)
                        // Only up and down are recognised; any other string keeps the previous
                        // drag_type, which is DOWN at first.
                        when(value) {
                            "up" -> {
                                drag_type = NetPlayerUtils.DRAG_TYPE.UP
                            }
                            "down" -> {
                                drag_type = NetPlayerUtils.DRAG_TYPE.DOWN
                            }
                        }
                    }
                    "limit" -> {
                        // Each side may be absolute or fractional: with frameHeight 1920, t "0.25"
                        // gives 480 and t "480" also gives 480, taken directly; keys other than t,
                        // l, r and b are ignored.
                        var pos = obj.getJSONObject(key)
                        var iter: Iterator<String> = pos.keys()
                        while(iter.hasNext()) {
                            val key : String = iter.next()
                            // Because getString coerces non-string values, a JSON number such as
                            // 0.5 arrives as the text "0.5" and takes the fractional path.
                            val value : String = pos.getString(key)
                            when(key) {
                                "t" -> {
                                    // Any dot marks a fraction, and the product is truncated
                                    // toward zero, so "0.333" with frameHeight 1080 gives 359
                                    // (from 359.64).
                                    if (value.indexOf(".") != -1 ) {
                                        limitRect.top = (value.toFloat() * frameHeight).toInt()
                                    }else {
                                        limitRect.top = value.toInt()
                                    }
                                }
                                "l" -> {
                                    // Left and right edges scale by frameWidth, top and bottom by
                                    // frameHeight.
                                    if (value.indexOf(".") != -1 ) {
                                        limitRect.left = (value.toFloat() * frameWidth).toInt()
                                    }else {
                                        limitRect.left = value.toInt()
                                    }
                                }
                                "r" -> {
                                    if (value.indexOf(".") != -1 ) {
                                        limitRect.right = (value.toFloat() * frameWidth).toInt()
                                    }else {
                                        limitRect.right = value.toInt()
                                    }
                                }
                                "b" -> {
                                    if (value.indexOf(".") != -1 ) {
                                        limitRect.bottom = (value.toFloat() * frameHeight).toInt()
                                    }else {
                                        limitRect.bottom = value.toInt()
                                    }
                                }
                            }
                        }
                    }
                    "mmode" -> {
                        // mmode is a plain boolean; when absent, MMODE keeps its previous value,
                        // which is true at first.
                        MMODE = obj.getBoolean(key)
                    }
                    "rarea" -> {
                        // Parsed the same way as limit, but a side that is not given keeps its
                        // earlier value, which is zero until first set.
                        var pos = obj.getJSONObject(key)
                        var iter: Iterator<String> = pos.keys()
                        while(iter.hasNext()) {
                            val key : String = iter.next()
                            val value : String = pos.getString(key)
                            when(key) {
                                "t" -> {
                                    if (value.indexOf(".") != -1 ) {
                                        returnArea.top = (value.toFloat() * frameHeight).toInt()
                                    }else {
                                        returnArea.top = value.toInt()
                                    }

                                }
                                "l" -> {
                                    if (value.indexOf(".") != -1 ) {
                                        returnArea.left = (value.toFloat() * frameWidth).toInt()
                                    }else {
                                        returnArea.left = value.toInt()
                                    }
                                }
                                "r" -> {
                                    if (value.indexOf(".") != -1 ) {
                                        returnArea.right = (value.toFloat() * frameWidth).toInt()
                                    }else {
                                        returnArea.right = value.toInt()
                                    }
                                }
                                "b" -> {
                                    if (value.indexOf(".") != -1 ) {
                                        returnArea.bottom = (value.toFloat() * frameHeight).toInt()
                                    }else {
                                        returnArea.bottom = value.toInt()
                                    }
                                }
                            }
                        }
                    }
                    "position" -> {
                        // x and w scale by frameWidth, y and h by frameHeight; x "0.5" with
                        // frameWidth 1080 yields 540, while a value with no dot, such as "-20", is
                        // taken as it stands, negatives included.
                        var pos = obj.getJSONObject(key)
                        var iter: Iterator<String> = pos.keys()
                        while(iter.hasNext()) {
                            val key : String = iter.next()
                            val value : String = pos.getString(key)
                            when(key) {
                                "x" -> {
                                    if (value.indexOf(".") != -1 ) {
                                        x = (value.toFloat() * frameWidth).toInt()
                                    }else {
                                        x = value.toInt()
                                    }
                                }
                                "y" -> {
                                    if (value.indexOf(".") != -1 ) {
                                        y = (value.toFloat() * frameHeight).toInt()
                                    }else {
                                        y = value.toInt()
                                    }
                                }
                                "w" -> {
                                    if (value.indexOf(".") != -1 ) {
                                        w = (value.toFloat() * frameWidth).toInt()
                                    }else {
                                        w = value.toInt()
                                    }
                                }
                                "h" -> {
                                    if (value.indexOf(".") != -1 ) {
                                        h = (value.toFloat() * frameHeight).toInt()
                                    }else {
                                        h = value.toInt()
                                    }
                                }
                            }
                        }
                    }
                    "pmode" -> {
                        // Each axis takes "p" to set its flag true and "r" to set it false; any
                        // other string leaves the flag unchanged, and all four flags start true.
                        var pos = obj.getJSONObject(key)
                        var iter: Iterator<String> = pos.keys()
                        while(iter.hasNext()) {
                            val key : String = iter.next()
                            val value : String = pos.getString(key)
                            when(key) {
                                "x" -> {
                                    if(value == "p") {
                                        XMODE = true
                                    } else if (value == "r") {
                                        XMODE = false
                                    }
                                }
                                "y" -> {
                                    if(value == "p") {
                                        YMODE = true
                                    } else if (value == "r") {
                                        YMODE = false
                                    }
                                }
                                "w" -> {
                                    if(value == "p") {
                                        WMODE = true
                                    } else if (value == "r") {
                                        WMODE = false
                                    }
                                }
                                "h" -> {
                                    if(value == "p") {
                                        HMODE = true
                                    } else if (value == "r") {
                                        HMODE = false
                                    }
                                }
                            }
                        }
                    }
                }

            }

        } catch (e : JSONException) {
            // The exception message goes to the log under TAG, and setJson then returns normally.
            Log.e(TAG,"JSONException: " + e.message)
        }
    }
}
