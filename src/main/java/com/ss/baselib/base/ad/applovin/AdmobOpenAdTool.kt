/*
 * Wraps one AdMob open-ad unit and keeps at most one loaded ad. On show it hands that ad to
 * full-screen callbacks and starts the next load once the ad closes or fails to show. The fields
 * loading, ad and errorRetryTimes gate loadAd, so only one load runs at a time and none starts
 * while an ad is waiting. Failed loads retry back to back until the count passes
 * OpenAdManager.MAX_RETRY_TIMES.
 */
package com.ss.baselib.base.ad.applovin

import android.content.Context
import com.google.android.gms.ads.appopen.AppOpenAd
import com.ss.baselib.BaseLibApp
import com.ss.baselib.base.ad.common.adListener.AdCloseListener
import com.ss.baselib.base.ad.common.interf.IAdTool
import com.ss.baselib.base.ad.openad.OpenAdManager
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import com.ss.baselib.base.util.AppUtils
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.revenue.entrance.AdPlacement
import com.ss.baselib.revenue.entrance.AdStatReporter

/**
 * The AdMob open ad. Loads when created and after each show; stops after four failed loads in a
 * row until resetErrorAndLoad.
 */
class AdmobOpenAdTool(private val adUnitId: String) : IAdTool {
    private var ad: AppOpenAd? = null
    private var loading = false
    private var showing = false
    private var errorRetryTimes = 0
    /**
     * This starts as the open entrance and is replaced by each showAd's entrance, so later load
     * stats carry the entrance of the last show.
     */
    private var entrance = AdStatReporter.openEntrance

    init {
        loadAd()
    }

    private fun loadAd() {
        // Skips while a load is in flight, while an ad is waiting, or after errorRetryTimes
        // exceeds MAX_RETRY_TIMES. Only a success or resetErrorAndLoad lowers the count.
        if (loading || ad != null || errorRetryTimes > OpenAdManager.MAX_RETRY_TIMES) return
        loading = true
        AdStatReporter.reportRequest(entrance, AdPlacement.admobOpen, null)
        AppOpenAd.load(BaseLibApp.getContext(), adUnitId, object : AppOpenAd.LoadCallback {
            override fun onAdLoaded(appOpenAd: AppOpenAd) {
                loading = false
                // A success clears the failure count, so the retry limit applies only to failures
                // in a row.
                errorRetryTimes = 0
                ad = appOpenAd
                AdStatReporter.reportLoaded(entrance, AdPlacement.admobOpen, adUnitId, null)
            }

            override fun onAdFailedToLoad(code: Int) {
                loading = false
                errorRetryTimes++
                AdStatReporter.reportFailed(entrance, AdPlacement.admobOpen, code.toString())
                // The retry starts immediately with no delay, and the guard in loadAd is what ends
                // the chain.
                loadAd()
            }
        })
    }

    override fun showAd(entrance: String, adCloseListener: AdCloseListener) {
        val current = ad
        if (current == null) {
            adCloseListener.adClose(false)
            loadAd()
            return
        }
        // The ad is cleared before showing, so isAdReady turns false and a second showAd cannot
        // show the same ad.
        ad = null
        this.entrance = entrance
        current.setFullScreenContentCallback(object : AppOpenAd.FullScreenContentCallback {
            override fun onAdShowedFullScreenContent() {
                showing = true
                // Inside these callbacks, entrance is the showAd parameter, which shadows the
                // field. The persisted AdMob open-ad count rises once per shown ad.
                SharedPreferencesDataManager.addAdmobOpenAdTimes()
                AdStatReporter.reportShow(entrance, AdPlacement.admobOpen, adUnitId, null, null)
            }

            override fun onAdDismissedFullScreenContent() {
                showing = false
                AdStatReporter.reportClose(entrance, AdPlacement.admobOpen, adUnitId, null)
                adCloseListener.adClose(true)
                loadAd()
            }

            override fun onAdFailedToShowFullScreenContent(code: Int) {
                LogUtil.e("admob_open", "onAdFailedToShow code:$code")
                AdStatReporter.reportError(entrance, AdPlacement.admobOpen, adUnitId, code.toString())
                adCloseListener.adClose(false)
                loadAd()
            }
        })
        current.show(AppUtils.getWeakActivity(false))
    }

    override fun isAdReady(): Boolean = ad != null

    override fun isShowingAd(): Boolean = showing

    /**
     * Zeroing the count lets a tool that had stopped load again. loadAd still skips the load if
     * one is running or an ad is loaded.
     */
    override fun resetErrorAndLoad(context: Context?) {
        errorRetryTimes = 0
        loadAd()
    }
}
