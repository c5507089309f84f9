/*
 * String keys for ad configuration. The Pangle keys are read as app meta-data names by
 * PangleOpenAdManager, and hotStart is the fallback placement used by OpenAdActivity. enabled is a
 * mutable flag whose state is shared across the whole process.
 */
package com.ss.baselib.base.ad.applovin

object AdIdConfig {
    /**
     * max 广告ID配置
     */
    const val maxRewardId = "MaxRewardAdId"
    const val maxInterId = "MaxInterAdId"
    const val maxBannerId = "MaxBannerAdId"
    const val maxOpenId = "MaxOpenAdId"

    /**
     * bigo 广告配置
     */
    const val bigoAppId = "BigoAdAppId"
    const val bigoInterId = "BigoInterId"
    const val bigoRewardId = "BigoRewardId"
    const val bigoOpenId = "BigoOpenId"

    /**
     * admob 广告配置
     */
    const val admobOpenId = "AdmobOpenAdId"


    /**
     * pangle 广告配置
     */
    const val pangleOpenAppId = "PangleOpenAppId"
    const val pangleOpenSlotId = "PangleOpenSlotId"


    const val rewardAdJoinFc = "RewardAdJoinFc"
    const val interAdJoinFc = "InterAdJoinFc"
    const val adIdNetConfig = "AdIdNetConfig"

    const val hotStart = "hot_start"
    const val coldStart = "cold_start"

    var enabled = false
}
