/*
 * Runs the open-ad flow for cold and hot starts and reports outcomes through openAdCallback.
 * showOpenAd checks that some ad is ready, reloading all three platforms if none is, refuses while
 * any ad is showing, then prefers AdMob under a shown-count cap and otherwise defers to
 * OpenAdChooser. Shared mutable state (lastAdTime, isHotStart, coldStartDone, adShowing) gates
 * repeats, and onOpenAdClosed stamps lastAdTime so a hot start within one second is skipped.
 */
package com.ss.baselib.base.ad.openad

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import com.ss.baselib.BaseLibApp
import com.ss.baselib.base.ad.applovin.AdmobAdUtil
import com.ss.baselib.base.ad.applovin.ApplovinAdUtil
import com.ss.baselib.base.ad.applovin.tool.OpenAdActivity
import com.ss.baselib.base.ad.applovin.tool.bigo.BigoAdUtil
import com.ss.baselib.base.ad.applovin.tool.bigo.OpenAdExtraKeys.ADMOB_OPEN
import com.ss.baselib.base.ad.common.interf.AdType
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.base.util.TaskManager
import com.ss.baselib.revenue.entrance.AdStatReporter

/**
 * Open 广告管理器 — 负责开屏广告的展示流程与回调通知。
 */
class OpenAdManager : DefaultLifecycleObserver {

    val logTag = "OpenAdManager"

    companion object {
        const val MAX_RETRY_TIMES = 3

        /** AdMob 最大展示次数，超过后不再优先展示 AdMob Open 广告 */
        const val MAX_ADMOB_OPEN_TIMES = 10

        @JvmStatic
        val instance: OpenAdManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { OpenAdManager() }
    }

    // ========== 公开状态 ==========

    var openAdEnabled: Boolean = false

    /** 广告已就绪，等待展示 */

    var adPending: Boolean = false

    /**
     * Epoch millis of the last close, set by recordLastAdTime; it starts at 0, so the first
     * hot-start interval check passes.
     */
    private var lastAdTime: Long = 0

    var coldStartDone: Boolean = false

    var isHotStart: Boolean = false

    var openAdCallback: OpenAdCallback? = null

    fun recordLastAdTime() {
        lastAdTime = System.currentTimeMillis()
    }

    /** 是否有开屏广告正在展示 */
    var adShowing: Boolean = false
        private set

    fun setAdShowing(tag: String, showing: Boolean) {
        LogUtil.d(logTag, "setAdShowing: $tag $showing")
        adShowing = showing
    }

    /**
     * 开屏广告页关闭：清除展示标记，记录时间并通知回调。
     */
    fun onOpenAdClosed() {
        // Clears the flag and stamps the time before notifying, so the hot-start interval is
        // measured from this close.
        adShowing = false
        recordLastAdTime()
        closeOpenAd("open_ad_activity")
    }

    /**
     * 热启动：展示开屏广告。
     */
    private fun showHotStartAd() {
        showOpenAd(entrance = "hot_start")
    }

    // ========== 广告展示 ==========

    /**
     * 选择广告类型。
     * AdMob 优先：未满 MAX_ADMOB_OPEN_TIMES 且广告已准备就绪时，优先展示 AdMob；
     * 否则退回 OpenAdChooser 比价逻辑。
     */
    private fun chooseAdType(): String {
        // AdMob wins only when ready and the stored show count is below 10; e.g. a count of 10
        // falls through to OpenAdChooser, whose result may be empty.
        if (AdmobAdUtil.isAdReady(AdType.OPEN)
            && SharedPreferencesDataManager.getAdmobOpenAdTimes() < MAX_ADMOB_OPEN_TIMES) {
            return ADMOB_OPEN
        }
        return OpenAdChooser.instance.getAdShowType()
    }

    private fun showColdStartAd() {
        showOpenAd(entrance = "cold_start")
    }

    /**
     * - 第一次调用：标记 isHotStart=true
     * - 之后调用：距上次记录的广告时间超过 1 秒时展示热启动广告
     */
    fun showHotOpenAdForMainStart() {
        LogUtil.d("applovin_open", "showHotOpenAdForMainStart --hot start isHotStart:$isHotStart -------- ")
        // The first call only arms isHotStart; later calls show a hot-start ad unless 1000 ms or
        // less has passed since the last close, e.g. 800 ms is logged and skipped.
        if (isHotStart) {
            val interval = System.currentTimeMillis() - lastAdTime
            if (interval > 1000) {
                showHotStartAd()
            } else {
                LogUtil.e("applovin_open", "showHotOpenAdForMainStart afterOpenAdClose, intercept(interval = $interval)")
            }
        } else {
            LogUtil.d("applovin_open", "showHotOpenAdForMainStart --first start -------- ")
            isHotStart = true
        }
    }

    /**
     * 展示开屏广告（热启动 / 冷启动统一入口）
     */
    fun showOpenAd(entrance: String) {
        // 没有可用广告：重新加载并通知失败
        if (!isAdAvailable()) {
            // Reached when nothing is ready; isAdAvailable also refreshed OpenAdChooser's cached
            // flags that chooseAdType relies on. The failure callback fires only while
            // openAdEnabled is set.
            LogUtil.i(logTag, "showOpenAd: ------ don't have ready ad")
            AdmobAdUtil.resetErrorAndLoad(AdType.OPEN, BaseLibApp.getContext())
            ApplovinAdUtil.getOpenAdTool()?.resetErrorAndLoad()
            BigoAdUtil.getOpenAdTool()?.loadAd()
            if (openAdEnabled) {
                openAdCallback?.onAdClose(false)
            }
            AdStatReporter.reportTrigger(entrance, "default_open")
            return
        }
        // AdMob's open ad is checked here because isAnyAdShowing covers only Bigo and AppLovin; a
        // repeat request returns with no callback.
        if (AdmobAdUtil.isShowingAd(AdType.OPEN) || OpenAdChooser.instance.isAnyAdShowing()) {
            LogUtil.i(logTag, "showOpenAd: ------ isShowing now,  open ad can‘t show repeated")
            return
        }

        val adType = chooseAdType()
        // AdMob starts OpenAdActivity directly on the UI thread; any other value, including empty,
        // goes to showByType.
        if (adType==ADMOB_OPEN) {
            AdStatReporter.reportTrigger(entrance, ADMOB_OPEN)
            LogUtil.i(logTag, "showOpenAd: ------ admob")
            TaskManager.execTaskOnUIThread {
                try {
                    OpenAdActivity.start(BaseLibApp.getContext(), entrance, ADMOB_OPEN)
                } catch (e: Exception) {
                    Log.e(ADMOB_OPEN, "showBigoOpenAd:  app --- error ---")
                    e.printStackTrace()
                }
            }
        } else {
            OpenAdChooser.instance.showByType(entrance, adType)
        }
    }

    /**
     * Only a failure notifies the callback; success is just logged, and closeOpenAd reports true
     * on the close path.
     */
    fun onOpenAdResult(tag: String, isSuccess: Boolean) {
        if (!isSuccess) {
            LogUtil.i(logTag, "closeOpenAd: ------------false")
            openAdCallback?.onAdClose(false)
        }
        LogUtil.i(logTag, "showOpenAdResult: ---- isSuccess = $isSuccess")
    }

    /**
     * 以冷启动入口直接展示已就绪的 Applovin / Bigo 开屏广告。
     */
    fun canShowDirectly(): Boolean {
        return OpenAdChooser.instance.canShowDirectly()
    }

    // ========== 生命周期回调 ==========

    fun onColdStart() {
        coldStartDone = true
        showColdStartAd()
    }

    // ========== 冷启动流程 ==========

    /**
     * 冷启动未完成时，延迟 1 秒展示冷启动广告。
     */
    fun scheduleColdStart() {
        if (!coldStartDone) {
            // Deferred 1000 ms on the UI thread; coldStartDone is checked now, not when the task
            // runs, so a later onColdStart does not cancel it.
            TaskManager.execTaskOnUIThreadDelay({ showColdStartAd() }, 1000)
        }
    }

    // ========== 就绪检查 ==========

    fun isAdAvailable(): Boolean =
        OpenAdChooser.instance.hasReadyAd() || AdmobAdUtil.isAdReady(AdType.OPEN)

    /**
     * 标记广告已就绪并通知回调。
     */
    fun markAdPending(isStarted: Boolean, isAdReady: Boolean) {
        // Requires open ads enabled, a started and ready state, a registered callback and an AdMob
        // show count below 10 before setting adPending.
        if (!openAdEnabled) return
        if (isStarted && isAdReady && openAdCallback != null
            && SharedPreferencesDataManager.getAdmobOpenAdTimes() < MAX_ADMOB_OPEN_TIMES) {
            adPending = true
            openAdCallback?.onAdReady(true)
        }
    }

    /**
     * 开屏广告关闭，通知回调。
     */
    fun closeOpenAd(tag: String) {
        LogUtil.i(logTag, "closeOpenAd: ------------111")
        openAdCallback?.onAdClose(true)
    }

    /**
     * Drops the callback and disables open ads; adPending, adShowing and the timing state keep
     * their values.
     */
    fun reset() {
        openAdEnabled = false
        openAdCallback = null
    }

    fun initAd() {
        LogUtil.d("init start")
        BigoAdUtil.initSdk(true)
        LogUtil.d("init start -------Applovin 11")
    }
}
