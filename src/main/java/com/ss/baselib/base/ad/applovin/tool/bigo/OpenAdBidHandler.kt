package com.ss.baselib.base.ad.applovin.tool.bigo

import com.ss.baselib.base.ad.applovin.tool.AppOpenAdHelper

/**
 * Tells the Bigo open ad the auction's result, with the other side's price.
 */
object OpenAdBidHandler {
    fun onBigoWin(bigo: BigoAdTool?, max: AppOpenAdHelper?) {
        bigo?.notifyWin(max?.revenue ?: 0.0)
    }

    fun onMaxWin(bigo: BigoAdTool?, max: AppOpenAdHelper?) {
        bigo?.notifyLoss(max?.revenue ?: 0.0)
    }
}
