/*
 * Forwards ad lifecycle events to StatisticsManager under fixed event names such as ad_click,
 * ad_show and ad_re. Each method converts the placement to its source label through
 * placement2SourceType. It then passes the entrance, unit id, placement and one extra string whose
 * meaning depends on the event. Events that carry revenue add a Double that is never null when
 * sent.
 */
package com.ss.baselib.revenue.entrance

import com.ss.baselib.base.stat.StatisticsManager

object AdStatReporter {


    /**
     * These entrance names are public and reassignable, but nothing in this object reads them, so
     * callers pass the entrance explicitly.
     */
    var rewardEntrance = "reward_entrance_global"
    var interEntrance = "inter_entrance_global"
    var bannerEntrance = "banner_entrance_global"
    var openEntrance = "open_entrance_global"
    var nativeEntrance = "native_entrance_global"
    var mrecsEntrance = "mrecs_entrance_global"


    fun reportClick(entrance : String , @AdPlacement adType: String , @Suppress("SpellCheckingInspection") unitId : String? ,splashType : String? ) {
        // with(AdPlacement) is needed because placement2SourceType is an extension declared in the
        // companion, which is only in scope inside that receiver.
        StatisticsManager.setStatWithInfoForAdSource("ad_click", entrance, with(AdPlacement) { adType.placement2SourceType() },unitId,adType,splashType)
    }

    fun reportClose(entrance : String , @AdPlacement adType: String , @Suppress("SpellCheckingInspection") unitId : String? ,splashType : String? ){
        StatisticsManager.setStatWithInfoForAdSource("ad_close", entrance, with(AdPlacement) { adType.placement2SourceType() },unitId,adType,splashType)
    }

    /**
     * The error text goes in the same slot that other events use for splash type, cache time or
     * eCPM.
     */
    fun reportError(entrance : String , @AdPlacement adType: String , @Suppress("SpellCheckingInspection") unitId : String? ,error : String? ){
        StatisticsManager.setStatWithInfoForAdSource("ad_error", entrance, with(AdPlacement) { adType.placement2SourceType() },unitId,adType,error)
    }

    fun reportFailed(entrance : String , @AdPlacement adType: String , errorMsg : String ){
        // No unit id is taken here, so null fills that slot.
        StatisticsManager.setStatWithInfoForAdSource("ad_failed", entrance, with(AdPlacement) { adType.placement2SourceType() },null,adType,errorMsg)
    }

    fun reportLoaded(entrance : String , @AdPlacement adType: String , @Suppress("SpellCheckingInspection") unitId : String? ,cachedTime : String? ){
        StatisticsManager.setStatWithInfoForAdSource("ad_loaded", entrance, with(AdPlacement) { adType.placement2SourceType() },unitId,adType,cachedTime)
    }

    /**
     * @param revenue 为null时按0上报
     */
    fun reportRevenue(entrance : String , @AdPlacement adType: String , @Suppress("SpellCheckingInspection") unitId : String? ,other : String? , revenue : Double? ){
        StatisticsManager.setStatWithInfoForAdSource("ad_re", entrance, with(AdPlacement) { adType.placement2SourceType() },unitId,adType,other,revenue ?: 0.0)
    }

    fun reportRequest(entrance : String , @AdPlacement adType: String , @Suppress("SpellCheckingInspection") unitId : String? ){
        // Requests send null in the extra slot.
        StatisticsManager.setStatWithInfoForAdSource("ad_request", entrance, with(AdPlacement) { adType.placement2SourceType() },unitId,adType,null)
    }

    /**
     * @param revenue 为null时按0上报
     */
    fun reportShow(entrance : String , @AdPlacement adType: String , @Suppress("SpellCheckingInspection") unitId : String? ,eCPM : String? , revenue : Double? ){
        StatisticsManager.setStatWithInfoForAdSource("ad_show", entrance, with(AdPlacement) { adType.placement2SourceType() }, unitId,adType,eCPM,revenue ?: 0.0)
    }

    fun reportTrigger(entrance : String , @AdPlacement adType: String,@Suppress("SpellCheckingInspection") trigger : String? = null ){
        // Unlike every other method here, this calls setStatWithInfo rather than the ForAdSource
        // variant and always sends a null unit id.
        StatisticsManager.setStatWithInfo("ad_trigger", entrance, with(AdPlacement) { adType.placement2SourceType() },null,adType,trigger)
    }
}
