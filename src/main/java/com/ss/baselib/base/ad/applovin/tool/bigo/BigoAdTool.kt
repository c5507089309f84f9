package com.ss.baselib.base.ad.applovin.tool.bigo

import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.revenue.entrance.AdPlacement
import com.ss.baselib.revenue.entrance.AdStatReporter
import sg.bigo.ads.api.BigoAd

/**
 * One Bigo full-screen ad slot (open, interstitial or rewarded). Loads when created and again
 * after each show.
 */
class BigoAdTool(private val slotId: String, @AdPlacement private val placement: String) {
    private var ad: BigoAd? = null
    private var loading = false
    private var showing = false
    private var entrance = when (placement) {
        AdPlacement.bigoOpen -> AdStatReporter.openEntrance
        AdPlacement.bigoInter -> AdStatReporter.interEntrance
        else -> AdStatReporter.rewardEntrance
    }

    init {
        loadAd()
    }

    /**
     * Loads unless an ad is loaded or a load is running.
     */
    fun loadAd() {
        if (ad == null) request()
    }

    /**
     * Loads a new ad; the loaded one stays until the new one replaces it.
     */
    fun reloadAd() {
        request()
    }

    private fun request() {
        if (loading) return
        loading = true
        LogUtil.d("applovin_bigo_open", "loadAd $placement slot:$slotId")
        AdStatReporter.reportRequest(entrance, placement, null)
        BigoAd.load(slotId, object : BigoAd.LoadListener {
            override fun onAdLoaded(newAd: BigoAd) {
                loading = false
                ad?.destroy()
                ad = newAd
                AdStatReporter.reportLoaded(entrance, placement, slotId, null)
            }

            override fun onError(code: Int, message: String) {
                loading = false
                LogUtil.e("applovin_bigo_open", "onError $placement code:$code $message")
                AdStatReporter.reportFailed(entrance, placement, code.toString())
            }
        })
    }

    fun isLoaded(): Boolean = ad != null

    /**
     * The loaded ad's price, 0.0 when none is loaded.
     */
    fun getBidValue(): Double = ad?.bidPrice ?: 0.0

    fun isShowing(): Boolean = showing

    fun notifyWin(otherPrice: Double) {
        ad?.notifyWin(otherPrice)
    }

    fun notifyLoss(otherPrice: Double) {
        ad?.notifyLoss(otherPrice)
    }

    /**
     * Shows the loaded ad and returns true; onClose runs when it closes. Without one it loads and
     * returns false.
     */
    fun show(entrance: String?, onClose: Runnable): Boolean {
        val current = ad
        if (current == null) {
            loadAd()
            return false
        }
        ad = null
        entrance?.let { this.entrance = it }
        current.setAdInteractionListener(object : BigoAd.InteractionListener {
            override fun onAdImpression() {
                showing = true
                AdStatReporter.reportShow(this@BigoAdTool.entrance, placement, slotId, null, current.bidPrice)
            }

            override fun onAdClicked() {
                AdStatReporter.reportClick(this@BigoAdTool.entrance, placement, slotId, null)
            }

            override fun onAdClosed() {
                showing = false
                AdStatReporter.reportClose(this@BigoAdTool.entrance, placement, slotId, null)
                current.destroy()
                onClose.run()
                loadAd()
            }
        })
        current.show()
        return true
    }
}
