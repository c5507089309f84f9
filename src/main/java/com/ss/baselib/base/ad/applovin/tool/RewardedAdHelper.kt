/*
 * Wraps one AppLovin MAX rewarded ad unit. The constructor gets the MaxRewardedAd for the unit,
 * attaches an anonymous listener that keeps per-ad network, placement and reward state, and starts
 * a load. showAd shows the ad if it is ready; otherwise it starts a load and returns false. The
 * listener reports each stage to AdStatReporter, resets the LoadStateTracker, and reloads after a
 * close or a display failure. Load failures retry on a thread pool with exponential backoff capped
 * at 64 seconds. retryCount is kept only through loads passed keepRetryCount = true, which only
 * the retry path passes.
 */
package com.ss.baselib.base.ad.applovin.tool

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.ss.baselib.base.ad.applovin.ApplovinAdUtil
import com.ss.baselib.base.ad.applovin.state.LoadStateTracker
import com.ss.baselib.base.ad.common.adListener.RewardAdCloseListener
import com.ss.baselib.base.stat.util.StatAppUtil
import com.ss.baselib.base.util.AppUtils
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.base.util.TaskManager
import com.ss.baselib.revenue.entrance.AdStatReporter
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.math.pow

class RewardedAdHelper(activity: Activity, adUnitId: String) {

    private val rewardedAd: MaxRewardedAd = MaxRewardedAd.getInstance(adUnitId, activity)
    /**
     * Only read in log messages.
     */
    var adUnitId: String? = ""
    var revenue: Double = 0.0

    private var entrance = AdStatReporter.rewardEntrance

    /**
     * Network name. The value may be null
     */
    var networkName: String? = null
    /**
     * A Double because it is fed straight into pow. It counts consecutive load failures and has no
     * upper limit.
     */
    private var retryCount: Double = 0.0
    private var stateHolder: LoadStateTracker? = LoadStateTracker("applovin_reward")
    private var closeListener: RewardAdCloseListener? = null
    /**
     * The pending delayed retry. destroyAd cancels it with cancel(false), which does not interrupt
     * a retry that is already running.
     */
    private var retryTask: Future<*>? = null

    init {
        this.adUnitId = adUnitId
        rewardedAd.setListener(object : MaxRewardedAdListener {
            // Either 0 or 1. onUserRewarded sets it, the close listener receives it, and each
            // successful load clears it.
            private var rewardCount = 0
            private var adNetworkName: String? = null
            private var thirdPartyPlacementId: String? = null

            override fun onAdLoaded(maxAd: MaxAd) {
                LogUtil.e("applovin_reward", "onRewardedVideoAdLoaded:${maxAd.networkName}")
                // The formatted name is kept both for this listener's reports and in the outer
                // public networkName.
                adNetworkName = ApplovinAdUtil.formatNetworkName(maxAd.networkName).also { networkName = it }
                thirdPartyPlacementId = ApplovinAdUtil.getThirdPartyPlacementId(maxAd)
                revenue = maxAd.revenue
                AdStatReporter.reportLoaded(
                        entrance,
                        "mobpub_media_reward",
                        adNetworkName,
                        thirdPartyPlacementId
                )
                LogUtil.d("applovin_reward",
                        "onAdLoaded: adId:" + adUnitId + " adNetwork:" + adNetworkName + "; thirdPartyAdPlacementId:" + thirdPartyPlacementId + "; mRevenue:" + revenue
                )
                // Success ends the backoff, so the next failure waits 2 s again.
                retryCount = 0.0
                rewardCount = 0
                stateHolder?.reset()
            }

            override fun onAdLoadFailed(s: String, error: MaxError) {
                LogUtil.e("applovin_reward", "onAdLoadFailed:errorCode:$error")
                AdStatReporter.reportFailed(
                        entrance,
                        "mobpub_media_reward",
                        error.code.toString()
                )
                retryCount++
                stateHolder?.reset()
                // The delay is 2^min(6, retryCount) seconds: the 1st failure waits 2 s, the 2nd 4
                // s, the 3rd 8 s, and the 6th and later 64 s each.
                val retryDelay =
                        TimeUnit.SECONDS.toMillis(2.0.pow(6.0.coerceAtMost(retryCount)).toLong())
                // The retry runs on a thread-pool thread, not the UI thread.
                retryTask = TaskManager.execThreadPoolTaskDelay({ retryLoad() }, retryDelay)

            }

            // Keeps retryCount so the backoff keeps growing. The state was reset before
            // scheduling, so the isLoading guard lets this load through.
            private fun retryLoad() {
                loadAd(keepRetryCount = true)
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
                LogUtil.e("applovin_reward",  "onAdDisplayed:" + adNetworkName + " adId:" +
                        adUnitId + " revenue:" +
                        revenue + " " )
                AdStatReporter.reportShow(
                        entrance,
                        "mobpub_media_reward",
                        adNetworkName,
                        thirdPartyPlacementId,
                        maxAd.revenue
                )
                // Read from the app's manifest meta-data on every display and passed to
                // trackAdRevenue.
                val joinFc = AppUtils.getAppMetaDataBoolean(
                        activity,
                        "RewardAdJoinFc"
                )
                ApplovinAdUtil.trackAdRevenue(maxAd, joinFc)
                // isShowing stays true until onAdHidden or onAdDisplayFailed resets the state.
                stateHolder?.startShowing(true)
            }

            override fun onAdClicked(maxAd: MaxAd) {
                LogUtil.e("applovin_reward", "onAdClicked")
                AdStatReporter.reportClick(
                        entrance,
                        "mobpub_media_reward",
                        adNetworkName,
                        thirdPartyPlacementId
                )
            }

            override fun onAdHidden(maxAd: MaxAd) {
                LogUtil.e("applovin_reward", "onRewardedVideoAdClosed:rewardCount:$rewardCount")
                AdStatReporter.reportClose(
                        entrance,
                        "mobpub_media_reward",
                        adNetworkName,
                        thirdPartyPlacementId
                )
                // The caller learns whether a reward was earned (1) or not (0) before the next ad
                // starts loading.
                closeListener?.adClose(true, rewardCount)
                stateHolder?.reset()
                loadAd(keepRetryCount = false)
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, errorCode: MaxError) {
                LogUtil.e("applovin_reward", "onAdDisplayFailed:errorCode:$errorCode \n $maxAd")
                AdStatReporter.reportError(
                        entrance,
                        "mobpub_media_reward",
                        adNetworkName,
                        thirdPartyPlacementId
                )
                // A failed display always reports no reward, whatever rewardCount holds.
                closeListener?.adClose(false, 0)
                stateHolder?.reset()
                loadAd(keepRetryCount = false)
            }

            override fun onRewardedVideoStarted(maxAd: MaxAd) {
                LogUtil.e("applovin_reward", "onRewardedVideoStarted:")
            }

            override fun onRewardedVideoCompleted(maxAd: MaxAd) {
                LogUtil.e("applovin_reward", "onRewardedVideoCompleted:")
            }

            override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
                LogUtil.e("applovin_reward", "onUserRewarded: amount:" + maxReward.amount)
                // A fixed 1 regardless of maxReward.amount, which is only logged.
                rewardCount = 1
            }
        })
        loadAd()
    }

    private fun resetRevenue() {
        if (!isReady()) revenue = 0.0
    }

    fun isReady(): Boolean = rewardedAd.isReady

    fun isShowing(): Boolean = (stateHolder?.isShowing ?: false).also {
        LogUtil.e("applovin_reward", "isAdShowing:$it")
    }

    /**
     * Rejected while a load is in flight. Revenue and networkName are cleared before the request
     * so values from the previous ad are not read while loading.
     */
    fun loadAd(entrance: String = this.entrance, keepRetryCount: Boolean = false) {

        if (stateHolder?.isLoading == true) {
            LogUtil.e("applovin_reward", "adLoading no request")
            return
        }

        if (!keepRetryCount) {
            retryCount = 0.0
        }
        revenue = 0.0
        stateHolder?.startLoading(true)
        networkName = null
        LogUtil.e("applovin_reward", "loadAd adId:$adUnitId")
        this.entrance = entrance

        AdStatReporter.reportRequest(entrance, "mobpub_media_reward", null)
        rewardedAd.loadAd()
    }

    /**
     * Cancels any pending retry and destroys the ad; the load state is left as it is.
     */
    fun destroyAd(entrance: String = this.entrance, keepRetryCount: Boolean = false) {
        retryTask?.cancel(false)
        rewardedAd.destroy()
        LogUtil.e("applovin_reward", "loadAdByDestory")
    }

    /**
     * Returns true only when a show was issued; the listener is stored either way. updateActivity
     * points the ad at the given activity before showing, and the install-day count is passed as
     * the string argument to showAd.
     */
    fun showAd(
            activity: Activity,
            entrance: String,
            listener: RewardAdCloseListener?,
            keepRetryCount: Boolean = false
    ): Boolean {
        this.entrance = entrance
        this.closeListener = listener
        return if (isReady()) {
            MaxRewardedAd.updateActivity(activity)
            rewardedAd.showAd(StatAppUtil.getInstallDays().toString())
            // Revenue stays readable for 10 seconds after showing, then drops to 0 unless a new ad
            // has loaded.
            TaskManager.execTaskOnUIThreadDelay({ resetRevenue() }, 10000)
            true
        } else {
            // Not ready: a load starts with the retry count reset, and the caller gets false.
            loadAd(entrance, false)
            false
        }
    }

}
