/*
 * Robolectric tests of PangleOpenAdManager against the Pangle SDK stubs. setUp resets the static
 * stub controls, the metadata IDs and the first-open flag. Each test then builds a manager and
 * idles the main looper so the stubs' posted init and load answer. Checks read the stubs' log
 * lines and the analytics events tagged unit_id=PANGLE. The cases are a load that shows at once,
 * the first-launch flag, a zero app ID, a load error, and an ad held until showAd once Unity
 * loading has finished.
 */
package com.ss.baselib.pangle

import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener
import com.ss.baselib.TestSupport
import com.ss.baselib.TestSupport.idle
import com.ss.baselib.base.ad.applovin.mediation.pangle.splash.PangleOpenAdManager
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager.getInstance as sp
import com.ss.baselib.base.unity.UnityTool
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PangleOpenAdTest {
    private val key = "key_first_open_for_openad"

    @Before
    fun setUp() {
        PAGSdk.initSucceeds = true
        // initSuccess is private and static, so it would carry over from an earlier test;
        // reflection puts it back to false so each test starts uninitialised.
        PAGSdk::class.java.getDeclaredField("initSuccess").apply { isAccessible = true }.setBoolean(null, false)
        PAGAppOpenAd.nextErrorCode = 0
        UnityTool.isLoadingFinish = false
        TestSupport.metaData("PangleOpenAppId" to 123, "PangleOpenSlotId" to 456)
        sp().putBoolean(key, false)
    }

    private fun n(name: String) = TestSupport.events(name).count { "unit_id=PANGLE" in it }
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }
    /**
     * 200 ms covers the posted init answer plus the stub's 100 ms load delay.
     */
    private fun start() = PangleOpenAdManager(TestSupport.activity()).also { idle(200) }

    @Test
    fun openAdLoadsShowsAndIsDropped() {
        val m = start()
        assertEquals(listOf("init appId=123"), logs("PAGSdk"))
        assertEquals(listOf("loadAd slot=456 timeout=3500"), logs("PAGAppOpenAd"))
        assertEquals(listOf(1, 1), listOf(n("ad_request"), n("ad_show")))
        (PAGAppOpenAd::class.java.getDeclaredField("listener").apply { isAccessible = true }
            .get(m.openAd) as PAGAppOpenAdInteractionListener).onAdClicked()
        // The stub cannot be clicked, so the test calls the ad's private listener itself above.
        // Then 3000 ms lets the dismissal that show posted arrive, which counts the close and
        // drops openAd.
        idle(3000)
        assertEquals(listOf(1, 1), listOf(n("ad_click"), n("ad_close")))
        assertNull(m.openAd)
        // With no ad left, showAd must add no second show.
        m.showAd()
        idle(100)
        assertEquals(1, n("ad_show"))
    }

    @Test
    fun firstLaunchOnlyClearsTheFlag() {
        sp().putBoolean(key, true)
        start()
        assertFalse(sp().getBoolean(key, true))
        assertEquals(0, logs("PAGSdk").size + logs("PAGAppOpenAd").size + n("ad_request"))
    }

    @Test
    fun missingAppIdLoadsNothing() {
        TestSupport.metaData("PangleOpenAppId" to 0)
        start()
        assertEquals(0, logs("PAGSdk").size + logs("PAGAppOpenAd").size + n("ad_request"))
    }

    @Test
    fun loadErrorIsReported() {
        PAGAppOpenAd.nextErrorCode = 3
        val m = start()
        assertEquals(listOf(1, 1, 0), listOf(n("ad_request"), n("ad_error"), n("ad_show")))
        assertNull(m.openAd)
    }

    @Test
    fun afterUnityLoadingTheAdWaitsForShowAd() {
        UnityTool.isLoadingFinish = true
        val m = start()
        assertNotNull(m.openAd)
        assertEquals(0, n("ad_show"))
        m.showAd()
        // The repeated call checks that one loaded ad is shown once only.
        m.showAd()
        idle(100)
        assertEquals(1, n("ad_show"))
    }
}
