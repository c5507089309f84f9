/*
 * A one-method callback run when a Bigo open ad closes or when none could be shown.
 */
package com.ss.baselib.base.ad.applovin.tool.bigo.listener

fun interface BigoOpenAdListener {
    fun onAdClose()
}
