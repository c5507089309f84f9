package com.ss.baselib.base.ad.applovin

import android.app.Activity
import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import com.ss.baselib.BaseLibApp
import com.ss.baselib.base.ad.applovin.tool.AppOpenAdHelper
import com.ss.baselib.base.ad.applovin.tool.ApplovinInterstitialAd
import com.ss.baselib.base.ad.applovin.tool.RewardedAdHelper
import com.ss.baselib.base.firebase.FirebaseStatLogger
import com.ss.baselib.base.util.AppUtils
import com.ss.baselib.base.util.LogUtil

/**
 * AppLovin MAX: SDK start-up and the ad tools made for the ad unit ids in the app's meta-data.
 */
object ApplovinAdUtil {
    private var openAdTool: AppOpenAdHelper? = null
    private var interAdTool: ApplovinInterstitialAd? = null
    private var rewardAdTool: RewardedAdHelper? = null

    /**
     * Initialises the SDK, then makes the open-ad helper and, unless onlyOpen, the interstitial
     * and rewarded tools. An empty id makes no tool.
     */
    @JvmOverloads
    fun initSdk(activity: Activity, onlyOpen: Boolean = false) {
        AppLovinSdk.getInstance(activity).initializeSdk {
            LogUtil.d("applovin", "initSdk success onlyOpen:$onlyOpen")
            openAdTool = adId(activity, AdIdConfig.maxOpenId)?.let { AppOpenAdHelper(it) }
            if (!onlyOpen) {
                interAdTool = adId(activity, AdIdConfig.maxInterId)?.let { ApplovinInterstitialAd(activity, it) }
                rewardAdTool = adId(activity, AdIdConfig.maxRewardId)?.let { RewardedAdHelper(activity, it) }
            }
        }
    }

    private fun adId(activity: Activity, key: String): String? =
        AppUtils.getAppMetaDataString(activity, key).takeIf { it.isNotEmpty() }

    fun isSdkInitialized(): Boolean = AppLovinSdk.getInstance(BaseLibApp.getContext()).isInitialized

    fun getOpenAdTool(): AppOpenAdHelper? = openAdTool

    fun getInterAdTool(): ApplovinInterstitialAd? = interAdTool

    fun getRewardAdTool(): RewardedAdHelper? = rewardAdTool

    /**
     * Lower case with spaces as '_', e.g. "AppLovin Exchange" gives "applovin_exchange".
     */
    fun formatNetworkName(name: String?): String? = name?.lowercase()?.replace(' ', '_')

    fun getThirdPartyPlacementId(ad: MaxAd): String? = ad.networkPlacement

    /**
     * One ad-revenue event for a shown ad.
     */
    fun trackAdRevenue(ad: MaxAd?, joinFc: Boolean) {
        if (ad == null) return
        val params = Bundle()
        params.putString("ad_platform", "appLovin")
        params.putString("ad_source", formatNetworkName(ad.networkName))
        params.putString("ad_unit_name", ad.adUnitId)
        params.putString("placement", ad.networkPlacement)
        params.putDouble("value", ad.revenue)
        params.putString("currency", "USD")
        params.putBoolean("join_fc", joinFc)
        FirebaseStatLogger.logEvent("ad_impression", params)
    }
}
