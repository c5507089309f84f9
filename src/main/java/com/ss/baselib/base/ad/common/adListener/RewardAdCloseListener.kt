/*
 * A close callback for rewarded ads, reporting whether an ad showed and how many rewards it gave.
 */
package com.ss.baselib.base.ad.common.adListener

fun interface RewardAdCloseListener {
    fun adClose(fromAd: Boolean, rewardCount: Int)
}
