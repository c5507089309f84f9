/*
 * Contract for a per-platform ad helper where every query, reload and show call is keyed by an
 * AdType string, plus an SDK start taking a flag named onlyInitOpenAd.
 */
package com.ss.baselib.base.ad.common.interf

import android.content.Context
import com.ss.baselib.base.ad.common.adListener.AdCloseListener

interface IAdUtil {
    fun isAdReady(@AdType adType: String):Boolean
    fun isShowingAd(@AdType adType: String):Boolean
    fun resetErrorAndLoad(@AdType adType: String, context: Context?)
    fun showAd(@AdType adType: String, entrance: String, adCloseListener: AdCloseListener)
    fun initSdk(context: Context, onlyInitOpenAd: Boolean)
}
