/*
 * A close callback; fromAd is false when no ad showed or the show failed.
 */
package com.ss.baselib.base.ad.common.adListener

fun interface AdCloseListener {
    fun adClose(fromAd: Boolean)
}
