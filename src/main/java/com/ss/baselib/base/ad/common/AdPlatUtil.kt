/*
 * Starts the ad SDKs from an activity: initAllSdk starts Bigo and AppLovin with default arguments,
 * while initOpenSdk also starts AdMob and passes true to all three.
 */
package com.ss.baselib.base.ad.common

import android.app.Activity
import com.ss.baselib.base.ad.applovin.AdmobAdUtil
import com.ss.baselib.base.ad.applovin.ApplovinAdUtil
import com.ss.baselib.base.ad.applovin.tool.bigo.BigoAdUtil

object AdPlatUtil {
    fun initAllSdk(activity: Activity) {
        BigoAdUtil.initSdk()
        ApplovinAdUtil.initSdk(activity)
    }

    fun initOpenSdk(activity: Activity) {
        AdmobAdUtil.initSdk(activity,true)
        BigoAdUtil.initSdk(true)
        ApplovinAdUtil.initSdk(activity,true)
    }
}
