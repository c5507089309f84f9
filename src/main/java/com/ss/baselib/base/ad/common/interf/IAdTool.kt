/*
 * Contract for one ad unit: show it with an entrance and close listener, query ready or showing
 * state, and reset errors then reload.
 */
package com.ss.baselib.base.ad.common.interf

import android.content.Context
import com.ss.baselib.base.ad.common.adListener.AdCloseListener

interface IAdTool {
    fun showAd(entrance: String, adCloseListener: AdCloseListener);
    fun isAdReady(): Boolean
    fun isShowingAd(): Boolean
    fun resetErrorAndLoad(context: Context?)
}
