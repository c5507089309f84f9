package com.ss.baselib.revenue

/**
 * Pairs a successful ad platform name with a triggerDefault flag that is false unless set.
 */
data class CompareRevenueResult(
    val successAdPlatform: String,
    val triggerDefault: Boolean = false
)
