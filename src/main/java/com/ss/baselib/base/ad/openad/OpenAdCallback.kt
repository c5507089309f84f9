/*
 * Host callbacks for the open ad: one when it closes, and one when its readiness is known.
 */
package com.ss.baselib.base.ad.openad

interface OpenAdCallback {
    fun onAdClose(isSuccess: Boolean)
    fun onAdReady(isReady: Boolean)
}
