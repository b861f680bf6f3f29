/*
 * Gates Android logging behind Global.DEBUG, which is read once when the object is initialized; e
 * and i forward to android.util.Log only when it is true.
 */
package com.obtevia.mcapp.util

import com.obtevia.mcapp.common.Global

object Log {
    private val debug = Global.DEBUG

    fun e(tag: String, msg: String) {
        if (debug) {
            android.util.Log.e(tag, msg)
        }
    }

    fun d(tag: String, msg: String) {
    }

    fun i(tag: String, msg: String) {
        if (debug) {
            android.util.Log.i(tag, msg)
        }
    }

    fun w(tag: String, msg: String) {
    }

    fun v(tag: String, msg: String) {
    }
}
