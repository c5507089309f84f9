/*
 * Picks between Bigo and AppLovin open ads and launches the winner. refreshReadyState caches each
 * tool's readiness in two fields that getAdShowType reads, so hasReadyAd or refreshReadyState must
 * run first or the choice uses stale flags. With one side ready it requests a load for the other;
 * with both ready it compares bids and informs OpenAdBidHandler of the winner. showByType reports
 * the trigger and starts OpenAdActivity on the UI thread.
 */
package com.ss.baselib.base.ad.openad

import android.util.Log
import com.ss.baselib.BaseLibApp
import com.ss.baselib.base.ad.applovin.ApplovinAdUtil
import com.ss.baselib.base.ad.applovin.tool.OpenAdActivity
import com.ss.baselib.base.ad.applovin.tool.bigo.BigoAdUtil
import com.ss.baselib.base.ad.applovin.tool.bigo.OpenAdBidHandler
import com.ss.baselib.base.ad.applovin.tool.bigo.OpenAdExtraKeys.APPLOVIN_BIGO_OPEN
import com.ss.baselib.base.ad.applovin.tool.bigo.OpenAdExtraKeys.APPLOVIN_OPEN
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.base.util.TaskManager
import com.ss.baselib.revenue.entrance.AdStatReporter

/**
 * 开屏广告仲裁 — 维护 bigo / applovin 开屏广告的就绪状态，
 * 进行竞价比较、选择展示类型并分发展示。
 */
class OpenAdChooser {

    companion object {
        @JvmStatic
        val instance: OpenAdChooser by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { OpenAdChooser() }
    }

    /**
     * These flags change only in refreshReadyState, so they reflect the state at the last refresh.
     */
    private var bigoReady    = false
    private var applovinReady = false

    // ---------- 内部：统一在 UI 线程展示 ----------

    private fun showOnUiThread(entrance: String, type: String) {
        // The start is posted to the UI thread and exceptions are caught and logged, so a failed
        // launch never reaches the caller and showByType still returns true.
        TaskManager.execTaskOnUIThread {
            try {
                OpenAdActivity.start(BaseLibApp.getContext(), entrance, type)
            } catch (e: Exception) {
                Log.e(APPLOVIN_OPEN, "showBigoOpenAd:  app --- error ---")
                e.printStackTrace()
            }
        }
    }

    // ---------- 就绪状态查询 ----------

    fun refreshReadyState() {
        bigoReady     = BigoAdUtil.getOpenAdTool()?.isLoaded() ?: false
        applovinReady = ApplovinAdUtil.getOpenAdTool()?.isAdReady() ?: false
    }

    // ---------- 类型选择 ----------

    /**
     * 对当前已就绪的 Open 广告类型进行仲裁，返回最终应展示的类型。
     * - 双类型都就绪：按竞价比较
     * - 单类型就绪：直接使用就绪的那一个（未就绪的触发预加载）
     * - 都未就绪：返回空串
     */
    fun getAdShowType(): String {
        // Either flag false takes the single-ready path; e.g. bigoReady true and applovinReady
        // false requests an AppLovin load and returns APPLOVIN_BIGO_OPEN.
        if (!bigoReady || !applovinReady) {
            LogUtil.i(APPLOVIN_OPEN, "getAdShowType: -------- singleType ready")
            // bigo 未就绪时补充预加载
            if (!bigoReady && ApplovinAdUtil.isSdkInitialized()) {
                if (BigoAdUtil.getOpenAdTool() == null) {
                    BigoAdUtil.loadOpenAd()
                } else {
                    BigoAdUtil.getOpenAdTool()?.loadAd()
                }
            }
            // applovin 未就绪时补充预加载
            if (!applovinReady) {
                ApplovinAdUtil.getOpenAdTool()?.loadAd()
            }
            // At most one flag is true here; both false yields the empty string that showByType
            // and canShowDirectly treat as no ad.
            return when {
                bigoReady      -> APPLOVIN_BIGO_OPEN
                applovinReady -> APPLOVIN_OPEN
                else           -> ""
            }
        }
        // Both ready: a missing tool or value falls back to 0.0, and only a strictly greater Bigo
        // bid wins, so a tie such as 1.2 against 1.2 goes to AppLovin.
        val bigoValue  = BigoAdUtil.getOpenAdTool()?.getBidValue() ?: 0.0
        val maxValue   = ApplovinAdUtil.getOpenAdTool()?.revenue ?: 0.0
        LogUtil.i(APPLOVIN_OPEN, "getAdShowType: -------- bigoValue = $bigoValue  ---maxValue = $maxValue ")
        return if (bigoValue > maxValue) {
            OpenAdBidHandler.onBigoWin(BigoAdUtil.getOpenAdTool(), ApplovinAdUtil.getOpenAdTool())
            ApplovinAdUtil.getOpenAdTool()?.loadAd()
            APPLOVIN_BIGO_OPEN
        } else {
            BigoAdUtil.getOpenAdTool()?.reloadAd()
            OpenAdBidHandler.onMaxWin(BigoAdUtil.getOpenAdTool(), ApplovinAdUtil.getOpenAdTool())
            APPLOVIN_OPEN
        }
    }

    // ---------- 就绪判断 ----------

    fun hasReadyAd(): Boolean {
        refreshReadyState()
        return bigoReady || applovinReady
    }

    // ---------- 互斥检测 ----------

    /** 插屏广告是否正在展示 */
    fun isInterstitialShowing(): Boolean {
        return (ApplovinAdUtil.getInterAdTool()?.isAdShowing() ?: false) ||
                (BigoAdUtil.getInterAdTool()?.isShowing() ?: false)
    }

    /** 激励广告是否正在展示 */
    fun isRewardShowing(): Boolean {
        return (ApplovinAdUtil.getRewardAdTool()?.isShowing() ?: false) ||
                (BigoAdUtil.getRewardAdTool()?.isShowing() ?: false)
    }

    /**
     * Covers open, reward and interstitial ads from both platforms but not AdMob, which
     * OpenAdManager.showOpenAd checks separately.
     */
    fun isAnyAdShowing(): Boolean {
        return (ApplovinAdUtil.getOpenAdTool()?.isAdShowing() ?: false) ||
                (BigoAdUtil.getOpenAdTool()?.isShowing() ?: false) ||
                isRewardShowing() || isInterstitialShowing()
    }

    // ---------- 展示分发 ----------

    /**
     * 根据类型常量在 UI 线程展示对应广告。
     *
     * @return true 已发出展示请求；false 该类型没有可用广告
     */
    fun showByType(entrance: String, type: String): Boolean {
        // Each branch reports its own stat label and passes the type constant to OpenAdActivity;
        // any other value, including empty, only logs and returns false.
        return when (type) {
            APPLOVIN_OPEN -> {
                AdStatReporter.reportTrigger(entrance, "mobpub_media_open")
                LogUtil.i(APPLOVIN_OPEN, "showOpenAd: ------ applovin")
                showOnUiThread(entrance, APPLOVIN_OPEN)
                true
            }
            APPLOVIN_BIGO_OPEN -> {
                AdStatReporter.reportTrigger(entrance, "bigo_open")
                LogUtil.i(APPLOVIN_OPEN, "showOpenAd: ------ bigo")
                showOnUiThread(entrance, APPLOVIN_BIGO_OPEN)
                true
            }
            else -> {
                LogUtil.i(APPLOVIN_OPEN, "showOpenAd: ------ don't have usable ad")
                false
            }
        }
    }

    /** 选出可展示的类型后，以冷启动入口直接展示 */
    fun canShowDirectly(): Boolean {
        // Uses the cached flags as they stand, without refreshing first; isNotBlank filters out
        // the empty no-ad result.
        val typeToShow = getAdShowType()
        if (typeToShow.isNotBlank()) {
            Log.i(APPLOVIN_OPEN, "canShowMaxAd: -------- direct show ")
            return showByType("cold_start", typeToShow)
        }
        return false
    }
}
