package com.ss.baselib.base.ad.applovin.tool.bigo

import com.ss.baselib.BaseLibApp
import com.ss.baselib.base.ad.applovin.AdIdConfig
import com.ss.baselib.base.ad.applovin.tool.bigo.listener.BigoOpenAdListener
import com.ss.baselib.base.util.AppUtils
import com.ss.baselib.revenue.entrance.AdPlacement
import sg.bigo.ads.BigoAdSdk

/**
 * Bigo Ads: SDK start-up with the app id in the app's meta-data and one tool per ad slot id.
 */
object BigoAdUtil {
    private var openAdTool: BigoAdTool? = null
    private var interAdTool: BigoAdTool? = null
    private var rewardAdTool: BigoAdTool? = null

    @JvmOverloads
    fun initSdk(onlyOpen: Boolean = false) {
        val context = BaseLibApp.getContext()
        val appId = AppUtils.getAppMetaDataString(context, AdIdConfig.bigoAppId)
        if (appId.isEmpty()) return
        BigoAdSdk.initialize(context, appId) {
            openAdTool = createTool(AdIdConfig.bigoOpenId, AdPlacement.bigoOpen)
            if (!onlyOpen) {
                interAdTool = createTool(AdIdConfig.bigoInterId, AdPlacement.bigoInter)
                rewardAdTool = createTool(AdIdConfig.bigoRewardId, AdPlacement.bigoReward)
            }
        }
    }

    private fun createTool(idKey: String, placement: String): BigoAdTool? {
        val slotId = AppUtils.getAppMetaDataString(BaseLibApp.getContext(), idKey)
        return if (slotId.isEmpty()) null else BigoAdTool(slotId, placement)
    }

    /**
     * Loads the open ad, making its tool first when the SDK is up and there is none yet.
     */
    fun loadOpenAd() {
        val tool = openAdTool
        if (tool != null) {
            tool.loadAd()
        } else if (BigoAdSdk.isInitialized()) {
            openAdTool = createTool(AdIdConfig.bigoOpenId, AdPlacement.bigoOpen)
        }
    }

    fun getOpenAdTool(): BigoAdTool? = openAdTool

    fun getInterAdTool(): BigoAdTool? = interAdTool

    fun getRewardAdTool(): BigoAdTool? = rewardAdTool

    /**
     * Shows the loaded open ad; the listener hears onAdClose when it closes, or at once when none
     * is ready.
     */
    fun showOpenAd(placement: String?, listener: BigoOpenAdListener) {
        if (openAdTool?.show(placement) { listener.onAdClose() } != true) {
            listener.onAdClose()
        }
    }
}
