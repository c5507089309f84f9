/*
 * Keeps the latest non-organic install attribution in object-level fields, then stores and reports
 * it. There are two inputs: handleAttributionData takes a key/value map and handleTenjinInstall
 * takes a Tenjin DTO. Each one drops an empty or "organic" network, overwrites the shared fields
 * and calls reportShotAttribution. That method turns the raw network into a display label, writes
 * shot_* preference keys, logs to Firebase and messages Unity. Only the map path notifies
 * AttributionNotifier, and only the Tenjin path sets is_get_server_campaign and
 * tenjinAdvertisingId, so fields one path skips keep what the other left.
 */
package com.ss.baselib.attribution

import android.text.TextUtils
import com.ss.baselib.ads.attribution.dto.TenjinInstallDTO
import com.ss.baselib.base.firebase.FirebaseStatLogger
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import com.unity3d.player.UnityPlayer

object AttributionManager {


    const val CAMPAIGN_NAME_KEY = "campaign_name"
    const val CAMPAIGN_ID_KEY = "campaign_id"
    const val AD_NETWORK_KEY = "ad_network"
    const val ADVERTISING_ID_KEY = "advertising_id"
    const val SITE_ID_KEY = "site_id"

    const val BYTEDANCE_LABEL = "ByteDance Global - Android"

    const val APPLOVIN_LABEL = "AppLovin - Android"

    const val MINTEGRAL_LABEL = "MIntegral - Android"

    const val UNITY_LABEL = "UnityAds - Android"

    const val TIKTOK_NETWORK = "tiktok"

    const val APPLOVIN_NETWORK = "applovin"

    const val MINTEGRAL_NETWORK = "mintegral"

    const val APPLIFIER_NETWORK = "applifier"


    private var adNetwork: String = ""
    private var campaignName: String = ""
    private var campaignId: String = ""
    private var advertisingId: String = ""
    private var tenjinAdvertisingId: String = ""
    private var siteId: String = ""
    private var mintegralCampaignName = ""
    /**
     * Not reassigned within this object, so every Firebase attribution log carries "1".
     */
    private var adSetId = "1"
    /**
     * Never changed here, so each report stores and logs true for shot_ad_is_first_install.
     */
    private var firstInstall = true

    //值为空或超过100个字符时不保存
    private fun storeValueIfShort(key: String, value: String) {
        if (!TextUtils.isEmpty(value)) {
            if (value.length > 100) {
                return
            }
            SharedPreferencesDataManager.getInstance().putString(key, value)
        }
    }



    /***
     * 只处理非自然量的归因数据
     */
    fun handleAttributionData(data: Map<String, String>) {

        val network = data[AD_NETWORK_KEY]
        // TextUtils.isEmpty treats null as empty, so the !! below cannot throw, and "Organic" in
        // any letter case is ignored.
        if (!TextUtils.isEmpty(network) && !"organic".equals(network, ignoreCase = true)) {
            adNetwork = network!!
            campaignName = data[CAMPAIGN_NAME_KEY] ?: ""
            campaignId = data[CAMPAIGN_ID_KEY] ?: ""
            siteId = data[SITE_ID_KEY] ?: ""
            advertisingId = data[ADVERTISING_ID_KEY] ?: ""
            reportShotAttribution()
            AttributionNotifier.notifyUpdated()
        }
    }

    fun handleTenjinInstall(tenjinInstallDTO: TenjinInstallDTO) {

        if (!TextUtils.isEmpty(tenjinInstallDTO.adNetwork) && !"organic".equals(tenjinInstallDTO.adNetwork, ignoreCase = true)){
            SharedPreferencesDataManager.getInstance().putBoolean("is_get_server_campaign", true)
            adNetwork = tenjinInstallDTO.adNetwork ?:""
            campaignName = tenjinInstallDTO.campaignName ?:""
            campaignId = tenjinInstallDTO.campaignId ?:""
            siteId = tenjinInstallDTO.siteId ?:""
            tenjinAdvertisingId = tenjinInstallDTO.advertisingId ?:""
            reportShotAttribution()
        }
    }

    fun isNonOrganic(data: Map<String, String>): Boolean {
        return !TextUtils.isEmpty(data[AD_NETWORK_KEY]) && !"organic".equals(data[AD_NETWORK_KEY], ignoreCase = true)
    }


    /**
     * 归因安装数据记录到sp中并上报
     */
    fun reportShotAttribution() {
        // Works on copies so that label mapping and trimming never touch the stored fields;
        // preferences get the trimmed campaign while Firebase gets the full campaignName.
        var shotNetwork = adNetwork
        var shotCampaign = campaignName
        mintegralCampaignName = ""
        // Any network value not matched here is stored and logged exactly as given.
        when (shotNetwork){
            TIKTOK_NETWORK->{
                // For example, campaign "Spring (v2)" becomes "Spring", and a name starting with
                // '(' becomes empty.
                var index = shotCampaign.indexOf('(')
                if (index != -1) {
                    shotCampaign = shotCampaign.substring(0, index).trim()
                }
                shotNetwork = BYTEDANCE_LABEL
            }
            APPLOVIN_NETWORK ->{
                shotNetwork = APPLOVIN_LABEL
            }
            MINTEGRAL_NETWORK->{
                // Only set for Mintegral; a report for another network clears it above.
                mintegralCampaignName = campaignName
                shotNetwork = MINTEGRAL_LABEL
            }
            APPLIFIER_NETWORK ->{
                shotNetwork = UNITY_LABEL
            }
            else ->{

            }
        }

        SharedPreferencesDataManager.getInstance().putString("shot_ms", shotNetwork)
        SharedPreferencesDataManager.getInstance().putString("shot_adc", shotCampaign)
        storeValueIfShort("shot_ad_campaign_id", campaignId)
        storeValueIfShort("shot_ad_creavive_id", tenjinAdvertisingId)
        storeValueIfShort("shot_ad_site_id", siteId)
        // The set-id key gets the Mintegral campaign name, which is empty for other networks and
        // so is skipped, leaving any older value.
        storeValueIfShort("shot_ad_set_id", mintegralCampaignName)
        SharedPreferencesDataManager.getInstance().putBoolean("shot_ad_is_first_install", firstInstall)
        FirebaseStatLogger.logAttribution(shotNetwork, campaignName, campaignId, tenjinAdvertisingId, mintegralCampaignName, siteId, adSetId, firstInstall)
        try {
            UnityPlayer.UnitySendMessage("MainThreadHandler", "isBonusShow", "0")
        } catch (e: Exception) {
            //Unity环境不可用时忽略
        }
    }
}
