/*
 * Routes IAdUtil calls by ad type to a single AdMob open-ad tool. That tool is made only after
 * MobileAds initialisation completes, and only when the app's meta-data holds an open ad unit id.
 * Until then, and for every non-open type, readiness and showing report false and reset does
 * nothing.
 */
package com.ss.baselib.base.ad.applovin

import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.ss.baselib.base.ad.common.adListener.AdCloseListener
import com.ss.baselib.base.ad.common.interf.AdType
import com.ss.baselib.base.ad.common.interf.IAdUtil
import com.ss.baselib.base.util.AppUtils

/**
 * AdMob serves only the open ad; other types are never ready and close with false.
 */
object AdmobAdUtil : IAdUtil {
    private var openAdTool: AdmobOpenAdTool? = null

    private fun tool(adType: String): AdmobOpenAdTool? = if (adType == AdType.OPEN) openAdTool else null

    override fun isAdReady(@AdType adType: String): Boolean = tool(adType)?.isAdReady() ?: false

    override fun isShowingAd(@AdType adType: String): Boolean = tool(adType)?.isShowingAd() ?: false

    override fun resetErrorAndLoad(@AdType adType: String, context: Context?) {
        tool(adType)?.resetErrorAndLoad(context)
    }

    override fun showAd(@AdType adType: String, entrance: String, adCloseListener: AdCloseListener) {
        // If tool is null, the elvis branch calls adClose(false). Example: tool("inter") is null,
        // so the listener hears false at once. When a tool exists, its showAd returns Unit, so the
        // fallback never runs twice.
        tool(adType)?.showAd(entrance, adCloseListener) ?: adCloseListener.adClose(false)
    }

    override fun initSdk(context: Context, onlyInitOpenAd: Boolean) {
        MobileAds.initialize(context) {
            val openId = AppUtils.getAppMetaDataString(context, AdIdConfig.admobOpenId)
            // An empty id leaves no tool. A second initSdk call replaces the tool with a new one,
            // which starts its own load.
            openAdTool = if (openId.isEmpty()) null else AdmobOpenAdTool(openId)
        }
    }
}
