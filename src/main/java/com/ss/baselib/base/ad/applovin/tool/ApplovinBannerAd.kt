/*
 * Manages one AppLovin MAX banner view pinned to the bottom of an activity's content view, from
 * loading through display to teardown. The constructor wires the ad listeners, sizes the view and
 * starts the first load; show then attaches the view and starts auto-refresh, and destroy undoes
 * both. The loading flag and retryCount are shared between loadAd and the callbacks: a load is
 * refused while one is in flight, and a failed load retries after a doubling delay. Requests,
 * failures, clicks, closes and shows go to AdStatReporter under the entrance recorded at the last
 * request, with the show reported when revenue is paid.
 */
package com.ss.baselib.base.ad.applovin.tool

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.ss.baselib.BaseLibApp
import com.ss.baselib.base.ad.applovin.ApplovinAdUtil
import com.ss.baselib.base.stat.util.DisplayUtils
import com.ss.baselib.base.stat.util.StatAppUtil
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.base.util.TaskManager
import com.ss.baselib.revenue.entrance.AdStatReporter
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class ApplovinBannerAd(activity: Activity, adId: String) {
    /**
     * Number of consecutive failed loads, kept as a Double so it can feed pow directly; it is
     * zeroed on a successful load and on any load that is not a retry.
     */
    private var retryCount = 0.0
    private val adView: MaxAdView = MaxAdView(adId, activity)
    private val container: ViewGroup
    private var entrance: String = AdStatReporter.bannerEntrance
    /**
     * Set by loadAd and cleared by onAdLoaded or onAdLoadFailed; while it is set, further loadAd
     * calls return without sending a request.
     */
    private var loading = false
    private var adNetwork: String? = null
    private var placementId: String? = null
    private var retryTask: Future<*>? = null

    init {
        adView.setListener(object : MaxAdViewAdListener {
            override fun onAdExpanded(ad: MaxAd?) {

            }

            override fun onAdCollapsed(ad: MaxAd?) {

            }

            override fun onAdLoaded(ad: MaxAd) {
                LogUtil.e("applovin_banner", "onAdLoaded")
                adNetwork = ApplovinAdUtil.formatNetworkName(ad.networkName)
                placementId = ApplovinAdUtil.getThirdPartyPlacementId(ad)

                LogUtil.d("applovin_banner", "onAdLoaded: adNetwork:" + adNetwork + "; thirdPartyAdPlacementId:" + placementId + ";")
                retryCount = 0.0
                loading = false
            }

            override fun onAdDisplayed(ad: MaxAd) {
                LogUtil.e("applovin_banner", "onAdDisplayed")
            }

            override fun onAdHidden(ad: MaxAd) {
                LogUtil.e("applovin_banner", "onAdHidden:")
                AdStatReporter.reportClose(entrance, "mobpub_media_banner", adNetwork, placementId)
            }

            override fun onAdClicked(ad: MaxAd) {
                LogUtil.e("applovin_banner", "onAdClicked")
                AdStatReporter.reportClick(entrance, "mobpub_media_banner", adNetwork, placementId)
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                LogUtil.e("applovin_banner", "onAdLoadFailed:errorCode:$error")
                AdStatReporter.reportFailed(entrance, "mobpub_media_banner", error.code.toString())
                retryCount++
                loading = false
                // The backoff is 2^min(6, retryCount) seconds: the first failure waits 2 s, the
                // third waits 8 s, and the sixth and later wait 64 s each.
                val delay = TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, retryCount)).toLong())
                retryTask = TaskManager.execThreadPoolTaskDelay({ loadAd(retry = true) }, delay)
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                LogUtil.e("applovin_banner", "onAdDisplayFailed:errorCode:$error \n $ad")
                AdStatReporter.reportError(entrance, "mobpub_media_banner", adNetwork, placementId)
                // Reloads as a fresh request rather than a retry, so retryCount starts again at
                // zero.
                loadAd()
            }
        })
        // Impressions are reported here, together with the paid revenue, rather than in
        // onAdDisplayed.
        adView.setRevenueListener { ad ->
            LogUtil.e("applovin_banner", "onAdRevenuePaid:")
            AdStatReporter.reportShow(entrance, "mobpub_media_banner", adNetwork, placementId, ad?.revenue)
            ApplovinAdUtil.trackAdRevenue(ad, false)
        }
        // The banner is full width and a fixed 50 dp tall, centred at the bottom of the content
        // view.
        val height = DisplayUtils.dip2px(BaseLibApp.getContext(), 50f)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height)
        params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        adView.layoutParams = params

        container = activity.findViewById<ViewGroup>(android.R.id.content)
        loadAd()
    }

    fun destroy() {
        // The view is detached and refresh is stopped before destroy, and a backoff retry that has
        // not started yet is cancelled without interrupting it.
        container.removeView(adView)
        adView.stopAutoRefresh()
        retryTask?.cancel(false)
        adView.destroy()
    }

    fun loadAd(entrance: String = this.entrance, retry: Boolean = false) {
        if (loading) {
            LogUtil.e("applovin_banner", "adLoading no request")
            return
        }
        if (!retry) { //不是重试
            retryCount = 0.0
        }
        loading = true
        LogUtil.e("applovin_banner", "loadAd")
        this.entrance = entrance // 请求时记录入口，展示时用的
        AdStatReporter.reportRequest(entrance, "mobpub_media_banner", null)
        adView.loadAd()
    }

    fun show() {
        // adView must not already be attached, because addView throws when the child has a parent;
        // the placement string is the app's install-day count.
        container.addView(adView)
        adView.setPlacement(StatAppUtil.getInstallDays().toString())
        adView.startAutoRefresh()
    }

}
