/*
 * Source labels returned by AdPlacement's placement2SourceType and passed to StatisticsManager as
 * the source field of ad events.
 */
package com.ss.baselib.revenue.entrance

/**
 * 广告源的类型，用于后续数据的分析统计
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER)
annotation class AdSourceType {
    companion object{
        const val bigoSource = "Bigo"

        const val admobSource = "Admob"

        const val maxSource = "MAX"

        const val defaultSource = "default"
    }
}
