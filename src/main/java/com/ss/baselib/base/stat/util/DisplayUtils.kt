/*
 * Converts dp to pixels by screen density, rounding to nearest: 50 dp at density 2.0 gives 100.
 */
package com.ss.baselib.base.stat.util

import android.content.Context

object DisplayUtils {
    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
