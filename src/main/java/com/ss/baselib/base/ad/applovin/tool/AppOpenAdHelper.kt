/*
 * Wraps one AppLovin MAX app-open ad unit. The constructor builds the MaxAppOpenAd, registers this
 * object as its listener and starts a load. A caller calls showAd with an entrance tag and a close
 * listener. showIfReady then either posts the show to the UI thread, or tells the listener
 * adClose(false) at once and starts a load. The listener callbacks report each stage to
 * AdStatReporter, clear the LoadStateTracker so the next load can run, and reload after a close, a
 * display failure or a load failure. Load failures are counted in errorRetryTimes, which ends the
 * reload chain once it passes OpenAdManager.MAX_RETRY_TIMES; a successful load, reloadAd or
 * resetErrorAndLoad sets it back to 0.
 */
package com.ss.baselib.base.ad.applovin.tool

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.sdk.AppLovinSdk
import com.ss.baselib.BaseLibApp
import com.ss.baselib.base.ad.applovin.ApplovinAdUtil
import com.ss.baselib.base.ad.applovin.state.LoadStateTracker
import com.ss.baselib.base.ad.common.adListener.AdCloseListener
import com.ss.baselib.base.ad.openad.OpenAdManager
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.base.util.TaskManager
import com.ss.baselib.revenue.entrance.AdStatReporter

open class AppOpenAdHelper(adUnitId: String) : MaxAdListener {


    private val openAdManager: OpenAdManager?
        get() = OpenAdManager.instance

    /**
     * Stat tag sent with every report. showAd replaces it, so callbacks after a show (including
     * the reload after it) report under that caller's entrance.
     */
    private var entrance = AdStatReporter.openEntrance
    private var adUnitId: String = ""

    /**
     * Network name of the currently loaded ad.
     */
    private var adNetworkName: String? = null
    /**
     * Public copy of the formatted network name from the last successful load. reloadAd sets it to
     * "", but a failed load leaves the old value.
     */
    var lastAdNetwork: String? = null

    /**
     * The third-party network's ad unit id for the currently loaded ad.
     */
    private var thirdPartyPlacementId: String? = null
    /**
     * Set from the loaded ad in onAdLoaded. It is zeroed at each load start and in reloadAd, and
     * by resetRevenue 10 s after a show.
     */
    var revenue: Double = 0.0

    /**
     * isLoading makes loadAd return early, and isShowing is what isAdShowing reports. Every
     * callback calls reset(), which is what lets the next loadAd proceed.
     */
    private var loadState: LoadStateTracker? = LoadStateTracker("applovin_open")

    private var appOpenAd: MaxAppOpenAd? = null
    private var closeListener: AdCloseListener? = null

    private var context: Context? = null

    /**
     * Error retry times
     */
    private var errorRetryTimes = 0

    init {
        this.adUnitId = adUnitId
        initAd()
    }

    /**
     * Shared by the constructor and reloadAd. It makes a fresh ad with the application context and
     * attaches the listener before loadAd, so no load result is missed.
     */
    fun initAd() {
        context = BaseLibApp.getContext()
        appOpenAd = null
        appOpenAd = MaxAppOpenAd(adUnitId, BaseLibApp.getContext())
        appOpenAd?.setListener(this)
        loadState?.reset()
        loadAd()
    }

    /**
     * Show an app open ad if available.
     */
    private fun showIfReady() {
        // Without an ad object or an initialized SDK, the caller is released immediately with
        // adClose(false) instead of waiting.
        if (appOpenAd == null || !AppLovinSdk.getInstance(context).isInitialized) {
            closeListener?.adClose(false)
            return
        }
        if (appOpenAd!!.isReady) {
            // show on UI thread
            TaskManager.execTaskOnUIThread { showAdOnUiThread() }
        } else {
            // Not ready: a load is requested (skipped if one is running or retries are exhausted),
            // and the caller gets false now rather than when that load finishes.
            loadAd()
            closeListener?.adClose(false)
        }
    }

    fun isAdReady(): Boolean {
        return if (null != appOpenAd) {
            appOpenAd!!.isReady
        } else {
            false
        }.also {
            LogUtil.d("applovin_open", "isAdReady: $it")
        }
    }

    fun isAdShowing(): Boolean {
        return (loadState?.isShowing ?: false).also {
            LogUtil.e("applovin_open", "isAdShowing:$it")
        }
    }

    fun loadAd() {
        // Uses >, so with a cap of 3, failures 1 to 3 each trigger another load, and the 4th
        // failure (count 4 > 3) stops the chain.
        if (errorRetryTimes > OpenAdManager.MAX_RETRY_TIMES) {
            LogUtil.i("applovin_open", "loadAd: ------ stop, error too much.   errorRetryTimes = $errorRetryTimes")
            return
        }

        // Only one request at a time; this also swallows the reload calls made from callbacks
        // while a load is in flight.
        if (loadState?.isLoading == true) {
            return
        }
        loadState?.startLoading(true)

        LogUtil.d("applovin_open", "loadAd")
        revenue = 0.0
        LogUtil.d("applovin_open", "is not ready, loadAd adId:$adUnitId")
        AdStatReporter.reportRequest(entrance, "mobpub_media_open", null)

        appOpenAd?.loadAd()
    }

    /**
     * Destroys the current ad, clears the counter, state, revenue and network, and then initAd
     * builds a new ad and loads it.
     */
    fun reloadAd() {
        if (null != appOpenAd) {
            appOpenAd!!.destroy()
        }
        errorRetryTimes = 0
        loadState?.reset()
        revenue = 0.0
        lastAdNetwork = ""
        LogUtil.d("applovin_open", "reloadAd")
        initAd()
    }

    private fun showAdOnUiThread() {
        appOpenAd!!.showAd(entrance)

        // Revenue stays readable for 10 seconds (10000 ms) after the show call, then drops to 0
        // unless a new ad has loaded.
        TaskManager.execTaskOnUIThreadDelay(
                { resetRevenue() },
                10000
        )
    }

    /**
     * Keeps the revenue when another ad has already finished loading since the show, because that
     * value belongs to the new ad.
     */
    private fun resetRevenue() {
        if (!isAdReady()) revenue = 0.0
    }

    /**
     * Resets the error retry count and calls "loadAd" again.
     */
    fun resetErrorAndLoad() {
        LogUtil.d("applovin_bigo_open", "--resetErrorAndLoad--")
        errorRetryTimes = 0
        loadAd()
    }

    /**
     * The entrance and listener are stored before showIfReady. The listener is not cleared after a
     * close, so later callbacks keep notifying it.
     */
    fun showAd(entrance: String, adCloseListener: AdCloseListener) {
        LogUtil.d("applovin_open", "showAd 外部入口")
        this.entrance = entrance
        closeListener = adCloseListener
        showIfReady()
    }


    override fun onAdClicked(ad: MaxAd) {
        LogUtil.d("applovin_open", "onOpenAdClicked")
        AdStatReporter.reportClick(
                entrance,
                "mobpub_media_open",
                adNetworkName,
                thirdPartyPlacementId
        )
    }

    /**
     * State is reset before loadAd so the load is not blocked, then the caller is told the ad did
     * not show.
     */
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        LogUtil.e("applovin_open", "onOpenAdDisplayFailed")
        loadState?.reset()
        loadAd()
        closeListener?.adClose(false)
    }

    /**
     * Marks showing, so isAdShowing stays true until onAdHidden or a display failure resets the
     * state. OpenAdManager is also notified that an applovin_open ad is showing.
     */
    override fun onAdDisplayed(maxAd: MaxAd) {
        LogUtil.e("applovin_open", "onAdDisplayed:$adNetworkName")
        AdStatReporter.reportShow(
                entrance,
                "mobpub_media_open",
                adNetworkName,
                thirdPartyPlacementId,
                maxAd.revenue
        )
        loadState?.startShowing(true)

        openAdManager?.setAdShowing("applovin_open", true)
        ApplovinAdUtil.trackAdRevenue(maxAd, false)
    }

    /**
     * Order matters: the state is reset, the caller gets adClose(true), and then a fresh ad is
     * loaded for the next show.
     */
    override fun onAdHidden(ad: MaxAd) {
        LogUtil.e("applovin_open", "onOpenAdHidden")
        AdStatReporter.reportClose(
                entrance,
                "mobpub_media_open",
                adNetworkName,
                thirdPartyPlacementId
        )
        loadState?.reset()
        closeListener?.adClose(true)
        loadAd()
    }

    /**
     * Retries immediately, with no delay; only the cap check in loadAd ends a run of failures.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        LogUtil.e("applovin_open", "onAdLoadFailed:errorCode:${error.code}")
        AdStatReporter.reportFailed(
                entrance,
                "mobpub_media_open",
                error.code.toString()
        )
        errorRetryTimes++
        loadState?.reset()
        LogUtil.i("ApplovinOpenAdTool", "loadAd: ------   errorRetryTimes = $errorRetryTimes")
        loadAd()
    }

    /**
     * The counter is zeroed so a later failure run starts from 0, and reset() clears the loading
     * flag so the ad can be shown or reloaded.
     */
    override fun onAdLoaded(maxAd: MaxAd) {
        adNetworkName = ApplovinAdUtil.formatNetworkName(maxAd.networkName).also {
            lastAdNetwork = it
        }
        thirdPartyPlacementId = ApplovinAdUtil.getThirdPartyPlacementId(maxAd)
        AdStatReporter.reportLoaded(
                entrance,
                "mobpub_media_open",
                adNetworkName,
                thirdPartyPlacementId
        )
        LogUtil.d("applovin_open", "onAdLoaded: adNetwork:" + adNetworkName + "; thirdPartyAdPlacementId:" + thirdPartyPlacementId + ";")

        revenue = maxAd.revenue
        LogUtil.d("loadEnd success  mRevenue = $revenue")
        errorRetryTimes = 0
        loadState?.reset()
    }

}
