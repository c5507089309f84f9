package com.ss.baselib

import com.ss.baselib.base.ad.applovin.ApplovinAdUtil
import com.ss.baselib.base.ad.applovin.AdIdConfig
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun interstitialShows() {
        TestSupport.metaData(AdIdConfig.maxInterId to "inter1", AdIdConfig.maxOpenId to "open1", AdIdConfig.maxRewardId to "rew1")
        val activity = TestSupport.activity()
        ApplovinAdUtil.initSdk(activity)
        TestSupport.idle(200)
        var closed: Boolean? = null
        assertTrue(ApplovinAdUtil.getInterAdTool()!!.show("e") { closed = it })
        TestSupport.idle(4000)
        assertEquals(true, closed)
        println(TestSupport.events("ad_show"))
    }
}
