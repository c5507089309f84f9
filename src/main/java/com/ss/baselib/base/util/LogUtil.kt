/*
 * Thin wrappers over android.util.Log at debug, error and info levels. The one-argument d logs
 * under the tag baselib.
 */
package com.ss.baselib.base.util

import android.util.Log

object LogUtil {
    private const val DEFAULT_TAG = "baselib"

    @JvmStatic
    fun d(msg: String) = d(DEFAULT_TAG, msg)

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
