/*
 * Wraps one AppLovin MAX interstitial, which keeps an ad loading in the background and shows it on
 * demand with a close callback. The constructor registers the listener and starts the first load.
 * A LoadStateTracker holds the loading and showing state: loadAd checks it and every callback
 * resets it. Each close or display failure triggers a new load at once, and each load failure
 * triggers a retry after a doubling delay. revenue and adNetwork describe the currently loaded ad
 * and are cleared whenever a new load starts, and stats are reported under the entrance passed to
 * the latest load or show.
 */
package com.ss.baselib.base.ad.applovin.tool

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.ss.baselib.base.ad.applovin.ApplovinAdUtil
import com.ss.baselib.base.ad.applovin.state.LoadStateTracker
import com.ss.baselib.base.ad.common.adListener.AdCloseListener
import com.ss.baselib.base.stat.util.StatAppUtil
import com.ss.baselib.base.util.AppUtils
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.base.util.TaskManager
import com.ss.baselib.revenue.entrance.AdStatReporter
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

/**
 * 插页
 */
class ApplovinInterstitialAd(activity: Activity, adId: String) {
    /**
     * Number of consecutive failed loads, kept as a Double for pow; it is reset on success and on
     * any load that is not a retry.
     */
    private var retryCount = 0.0

    /**
     * Network of the loaded ad. The listener copies it here on load, and it is cleared at each new
     * load.
     */
    var adNetwork: String? = null
    private val interstitialAd: MaxInterstitialAd = MaxInterstitialAd(adId, activity)
    private var closeListener: AdCloseListener? = null
    private var entrance: String = AdStatReporter.interEntrance
    /**
     * Revenue of the loaded ad. It is zeroed on each new load, on destroy, and 10 s after showing
     * when no new ad has loaded by then.
     */
    var revenue = 0.0

    private var loadState: LoadStateTracker? = LoadStateTracker("applovin_inter")
    var adId: String? = null
    private var retryTask: Future<*>? = null

    init {
        this.adId = adId
        interstitialAd.setListener(object : MaxAdListener {
            // These are listener-local copies, so inside these callbacks an unqualified adNetwork
            // means this field, not the outer one.
            private var adNetwork: String? = null
            private var placementId: String? = null

            override fun onAdLoaded(ad: MaxAd) {
                LogUtil.e("applovin_inter", "onAdLoaded")
                this.adNetwork = ApplovinAdUtil.formatNetworkName(ad.networkName)
                this@ApplovinInterstitialAd.adNetwork = this.adNetwork
                this.placementId = ApplovinAdUtil.getThirdPartyPlacementId(ad)

                revenue = ad.revenue
                AdStatReporter.reportLoaded(entrance, "mobpub_media_screen", adNetwork, placementId)

                LogUtil.d("applovin_inter", "onAdLoaded: adId:$adId adNetwork:${this.adNetwork}; thirdPartyAdPlacementId:${this.placementId}; mRevenue:${this@ApplovinInterstitialAd.revenue}")
                retryCount = 0.0

                // Every callback that ends a load or a show calls reset(), because loadAd returns
                // early while loadState reports isLoading.
                loadState?.reset()
            }

            override fun onAdDisplayed(ad: MaxAd) {

                loadState?.startShowing(true)

                LogUtil.e("applovin_inter", "onAdDisplayed network:$adNetwork adId:$adId revenue:$revenue")
                AdStatReporter.reportShow(entrance, "mobpub_media_screen", adNetwork, placementId, ad.revenue)
                // The InterAdJoinFc manifest meta-data flag is read on each display and passed
                // through to trackAdRevenue.
                val adJoinFc = AppUtils.getAppMetaDataBoolean(activity, "InterAdJoinFc")
                ApplovinAdUtil.trackAdRevenue(ad, adJoinFc)
            }

            override fun onAdHidden(ad: MaxAd) {
                LogUtil.e("applovin_inter", "onInterstitialVideoAdClosed:")
                AdStatReporter.reportClose(entrance, "mobpub_media_screen", adNetwork, placementId)

                // true means the ad was shown and then closed; onAdDisplayFailed passes false
                // instead.
                closeListener?.adClose(true)

                loadState?.reset()

                // Reloads at once as a fresh request, so the next show can find a ready ad.
                loadAd()
            }

            override fun onAdClicked(ad: MaxAd) {
                LogUtil.e("applovin_inter", "onInterstitialVideoAdPlayClicked")
                AdStatReporter.reportClick(entrance, "mobpub_media_screen", adNetwork, placementId)
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                LogUtil.e("applovin_inter", "onAdLoadFailed:errorCode:$error")
                AdStatReporter.reportFailed(entrance, "mobpub_media_screen", error.code.toString())
                retryCount++
                loadState?.reset()
                // The delay is 2^min(6, n) seconds: n=1 waits 2 s, n=4 waits 16 s, and n of 6 or
                // more caps at 64 s; the retry keeps the count.
                val delay = TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, retryCount)).toLong())
                retryTask = TaskManager.execThreadPoolTaskDelay({ loadAd(retry = true) }, delay)
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                LogUtil.e("applovin_inter", "onAdDisplayFailed:errorCode:$error \n $ad")
                AdStatReporter.reportError(entrance, "mobpub_media_screen", adNetwork, placementId)
                closeListener?.adClose(false)

                loadState?.reset()

                loadAd()
            }
        })
        loadAd()
    }

    /**
     * This is not a pure query: when no ad is ready, it also starts a load under the current
     * entrance.
     */
    fun isReady(): Boolean {
        val ready = interstitialAd.isReady
        if (!ready) loadAd()
        return ready
    }

    /**
     * 是否正在展示
     */
    fun isAdShowing(): Boolean {
        val showing = loadState?.isShowing ?: false
        LogUtil.e("applovin_inter", "isAdShowing:$showing")
        return showing
    }

    fun loadAd(entrance: String = this.entrance, retry: Boolean = false) {

        if (loadState?.isLoading ?: false) {
            LogUtil.e("applovin_inter", "adLoading no request")
            return
        }
        if (!retry) { //不是重试
            retryCount = 0.0
        }
        // Details of the previous ad are cleared so they are not reported against the ad now being
        // requested.
        adNetwork = null
        loadState?.startLoading(true)
        revenue = 0.0
        LogUtil.e("applovin_inter", "loadAd adId:$adId")
        this.entrance = entrance // 请求时记录入口，展示时使用
        AdStatReporter.reportRequest(entrance, "mobpub_media_screen", null)
        interstitialAd.loadAd()
    }

    fun destroy(entrance: String = this.entrance, retry: Boolean = false) {
        retryTask?.cancel(false)
        interstitialAd.destroy()
        revenue = 0.0
        LogUtil.e("applovin_inter", "loadAdByDestory")
    }

    fun show(entrance: String, closeListener: AdCloseListener?): Boolean {
        // The entrance and listener are stored before isReady, so every callback of this show
        // reports under this entrance and reaches this listener, and a load started by isReady
        // also uses this entrance.
        this.entrance = entrance
        this.closeListener = closeListener
        if (isReady()) {
            interstitialAd.showAd(StatAppUtil.getInstallDays().toString())
            // Zeroes revenue on the UI thread 10,000 ms after showing, unless a new ad has loaded.
            TaskManager.execTaskOnUIThreadDelay({ if (!interstitialAd.isReady) revenue = 0.0 }, 10 * 1000)
            return true
        } else {
            // Returns false so the caller can go on without an ad.
            loadAd(entrance, false)
            return false
        }
    }

}
