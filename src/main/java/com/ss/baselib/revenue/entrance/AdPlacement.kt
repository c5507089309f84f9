/*
 * Marks String types and parameters as ad placement names, and holds those names plus their
 * mapping to a source label used in statistics. With SOURCE retention the annotation is dropped at
 * compile time, so any string is accepted at runtime. Placements fall into four groups by prefix:
 * bigo, mobpub_media, admob and default.
 */
package com.ss.baselib.revenue.entrance

/**
 * Retention and targets match AdSourceType, so both act only as compile-time markers.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER)
annotation class AdPlacement {
    companion object{

        /**
         * All six mobpub_media placements map to the MAX source type.
         */
        const val mobpubMediaInter = "mobpub_media_screen"
        const val mobpubMediaReward = "mobpub_media_reward"
        const val mobpubMediaBanner = "mobpub_media_banner"
        const val mobpubMediaOpen = "mobpub_media_open"
        const val mobpubMediaNative = "mobpub_media_native"
        const val mobpubMediaMrecs = "mobpub_media_mrecs"


        /**
         * This is the only Admob placement, and it maps to the Admob source type.
         */
        const val admobOpen = "admob_open"

        const val bigoOpen = "bigo_open"

        const val bigoReward = "bigo_reward"

        const val bigoInter = "bigo_inter"

        /**
         * sourceType为default时候使用
         */
        const val defaultOpen = "default_open"

        /**
         * sourceType为default时候使用
         */
        const val defaultReward = "default_reward"

        /**
         * sourceType为default时候使用
         */
        const val defaultInter = "default_inter"

        /**
         * sourceType为default时候使用
         */
        const val defaultBanner = "default_banner"

        /**
         * sourceType为default时候使用
         */
        const val defaultNative = "default_native"

        /**
         * sourceType为default时候使用
         */
        const val defaultMrecs = "default_mrecs"


        /**
         * 根据placement获取sourceType的类型，用于统计
         */
        fun String.placement2SourceType(): String {
            // Matching is exact and case-sensitive: for example, "bigo_reward" gives "Bigo", while
            // an unlisted string such as "admob_reward" falls through to "unknown".
            return when(this){
                bigoOpen -> AdSourceType.bigoSource
                bigoReward -> AdSourceType.bigoSource
                bigoInter -> AdSourceType.bigoSource

                mobpubMediaInter -> AdSourceType.maxSource
                mobpubMediaBanner -> AdSourceType.maxSource
                mobpubMediaMrecs -> AdSourceType.maxSource
                mobpubMediaNative -> AdSourceType.maxSource
                mobpubMediaReward -> AdSourceType.maxSource
                mobpubMediaOpen -> AdSourceType.maxSource


                admobOpen -> AdSourceType.admobSource
                defaultOpen -> AdSourceType.defaultSource
                defaultReward -> AdSourceType.defaultSource
                defaultInter -> AdSourceType.defaultSource
                defaultBanner -> AdSourceType.defaultSource
                defaultNative -> AdSourceType.defaultSource
                defaultMrecs -> AdSourceType.defaultSource
                else -> "unknown"
            }
        }
    }
}
