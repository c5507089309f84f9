/*
 * Robolectric tests of the AppLovin ad tools: interstitial, rewarded, banner and app-open ads,
 * plus LoadStateTracker's expiring flags. setUp resets MaxFill, writes the ad unit ids into
 * manifest meta-data, initialises the SDK on a fresh activity and runs the main looper for 300 ms.
 * After that the default tools have loaded. Most checks count analytics events with ev, matching
 * substrings of each logged bundle. Time moves with idle for looper work, or with Thread.sleep
 * where the behaviour under test happens without the main looper being run.
 */
package com.ss.baselib.applovin

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxFill
import com.applovin.sdk.AppLovinSdk
import com.ss.baselib.TestSupport
import com.ss.baselib.TestSupport.idle
import com.ss.baselib.base.ad.applovin.AdIdConfig
import com.ss.baselib.base.ad.applovin.ApplovinAdUtil
import com.ss.baselib.base.ad.applovin.state.LoadStateTracker
import com.ss.baselib.base.ad.applovin.tool.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApplovinAdsTest {
    private lateinit var a: Activity

    /** How many logged events of this name hold every part, e.g. "entrance=x". */
    private fun ev(name: String, vararg parts: String) = TestSupport.events(name).count { e -> parts.all { e.contains(it) } }

    @Before
    fun setUp() {
        // Cleared before each test, because tests below set errorCode, displayFails and
        // grantReward on it.
        MaxFill.reset()
        AppLovinSdk.initSucceeds = true
        // interAdJoinFc set to true is why the interstitial's impression carries join_fc=true
        // below. The open ad's impression reports false.
        TestSupport.metaData(AdIdConfig.maxInterId to "inter1", AdIdConfig.maxOpenId to "open1",
            AdIdConfig.maxRewardId to "rew1", AdIdConfig.interAdJoinFc to true)
        a = TestSupport.activity()
        ApplovinAdUtil.initSdk(a)
        // 300 ms of looper time lets the SDK start and the first loads fill, so the tools are
        // ready when each test begins.
        idle(300)
    }

    @Test
    fun initSdkMakesToolsForTheIds() {
        val inter = ApplovinAdUtil.getInterAdTool()!!
        val open = ApplovinAdUtil.getOpenAdTool()!!
        assertTrue(ApplovinAdUtil.isSdkInitialized())
        assertEquals("inter1", inter.adId)
        assertEquals("rew1", ApplovinAdUtil.getRewardAdTool()!!.adUnitId)
        assertTrue(inter.isReady() && open.isAdReady() && ApplovinAdUtil.getRewardAdTool()!!.isReady())
        // The rewarded id is emptied and the interstitial id changed, but the tools already built
        // keep their old ids until the ids are read again.
        TestSupport.metaData(AdIdConfig.maxInterId to "inter2", AdIdConfig.maxRewardId to "")
        // Passing true here replaces only the open tool. The interstitial stays the same object
        // and the rewarded tool survives its emptied id.
        ApplovinAdUtil.initSdk(a, true)
        idle(300)
        assertNotSame(open, ApplovinAdUtil.getOpenAdTool())
        assertSame(inter, ApplovinAdUtil.getInterAdTool())
        assertNotNull(ApplovinAdUtil.getRewardAdTool())
        // A plain initSdk rereads the ids: the interstitial now carries inter2, and the empty
        // reward id leaves no rewarded tool.
        ApplovinAdUtil.initSdk(a)
        idle(300)
        assertEquals("inter2", ApplovinAdUtil.getInterAdTool()!!.adId)
        assertNull(ApplovinAdUtil.getRewardAdTool())
    }

    @Test
    fun interstitialShowsClosesAndReloads() {
        val t = ApplovinAdUtil.getInterAdTool()!!
        var closed: Boolean? = null
        // show returns true only when an ad is ready. The callback later receives whether the ad
        // closed normally.
        assertTrue(t.show("i_e") { closed = it })
        idle(100)
        assertTrue(t.isAdShowing())
        assertEquals(1, ev("ad_show", "entrance=i_e"))
        assertEquals(1, ev("ad_impression", "ad_unit_name=inter1", "join_fc=true", "value=0.01", "ad_source=applovin_exchange"))
        // The shown ad closes within this 3000 ms of looper time. The close calls back with true
        // and is followed by a reload request under the same entrance.
        idle(3000)
        assertEquals(true, closed)
        assertFalse(t.isAdShowing())
        assertEquals(1, ev("ad_close", "entrance=i_e"))
        assertEquals(1, ev("ad_request", "entrance=i_e"))
        // Another 200 ms lets that reload fill, so the tool is ready again.
        idle(200)
        assertTrue(t.isReady())
    }

    @Test
    fun rewardedAnswersTheRewardAndReloads() {
        val r = ApplovinAdUtil.getRewardAdTool()!!
        var res: Pair<Boolean, Int>? = null
        assertTrue(r.showAd(a, "r_e", { f, n -> res = f to n }))
        idle(100)
        assertTrue(r.isShowing())
        assertEquals(1, ev("ad_show", "entrance=r_e"))
        assertEquals(1, ev("ad_impression", "ad_unit_name=rew1"))
        idle(3000)
        assertEquals(true to 1, res)
        assertEquals(1, ev("ad_close", "entrance=r_e"))
        assertEquals(1, ev("ad_request", "entrance=r_e"))
        idle(200)
        // With no reward granted, the next completed show still reports success but with a reward
        // count of 0.
        MaxFill.grantReward = false
        assertTrue(r.showAd(a, "r_e", { f, n -> res = f to n }))
        // 3100 ms covers the 100 ms before display plus the close.
        idle(3100)
        assertEquals(true to 0, res)
    }

    @Test
    fun bannerShowsAtTheBottomAndDestroyRemovesIt() {
        val b = ApplovinBannerAd(a, "ban1")
        // The constructor has already sent its own request, and this loadAd logs no request under
        // b_skip.
        b.loadAd("b_skip")
        idle(200)
        assertEquals(0, ev("ad_request", "entrance=b_skip"))
        b.show()
        val content = a.findViewById<ViewGroup>(android.R.id.content)
        assertEquals(1, content.childCount)
        val v = content.getChildAt(0)
        val lp = v.layoutParams as FrameLayout.LayoutParams
        // The height is 50 dp converted as in dip2px: at density 2.0 that is (100 + 0.5).toInt() =
        // 100 px.
        assertEquals((50 * a.resources.displayMetrics.density + 0.5f).toInt(), lp.height)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width)
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, lp.gravity)
        assertEquals(1, ev("ad_impression", "ad_unit_name=ban1"))
        assertEquals(1, ev("ad_show", "placement=mobpub_media_banner"))
        // One more impression within 30.2 s shows that the attached banner refreshes on its own.
        idle(30_200)
        assertEquals(2, ev("ad_impression", "ad_unit_name=ban1"))
        b.destroy()
        assertNull(v.parent)
        // After destroy the view is detached and no refresh follows, so the count stays at 2.
        idle(30_200)
        assertEquals(2, ev("ad_impression", "ad_unit_name=ban1"))
    }

    @Test
    fun openAdShowsClosesAndReloads() {
        val o = ApplovinAdUtil.getOpenAdTool()!!
        var closed: Boolean? = null
        o.showAd("o_e") { closed = it }
        idle(100)
        assertTrue(o.isAdShowing())
        assertEquals(1, ev("ad_show", "entrance=o_e"))
        assertEquals(1, ev("ad_impression", "ad_unit_name=open1", "join_fc=false"))
        idle(3000)
        assertEquals(true, closed)
        assertEquals(1, ev("ad_close", "entrance=o_e"))
        assertEquals(1, ev("ad_request", "entrance=o_e"))
        idle(200)
        assertTrue(o.isAdReady())
    }

    @Test
    fun notReadyShowReturnsFalseAndLoads() {
        MaxFill.errorCode = 204
        val i = ApplovinInterstitialAd(a, "i_nr")
        val r = RewardedAdHelper(a, "r_nr")
        idle(200)
        var c: Any? = null
        // With every load failing, show on an unfilled tool returns false and never calls back. It
        // also logs one request under the show's entrance.
        assertFalse(i.show("i_nr") { c = it })
        assertFalse(r.showAd(a, "r_nr", { _, _ -> c = 1 }))
        assertEquals(1, ev("ad_request", "entrance=i_nr"))
        assertEquals(1, ev("ad_request", "entrance=r_nr"))
        assertNull(c)
    }

    @Test
    fun loadFailuresRetryAfterTwoSeconds() {
        MaxFill.errorCode = 204
        ApplovinInterstitialAd(a, "i_bo").show("i_bo", null)
        RewardedAdHelper(a, "r_bo").showAd(a, "r_bo", null)
        ApplovinBannerAd(a, "b_bo")
        idle(200)
        // The failure event carries the error code 204 in extra.
        assertEquals(1, ev("ad_failed", "entrance=i_bo", "extra=204"))
        val requests = { listOf(ev("ad_request", "entrance=i_bo"), ev("ad_request", "entrance=r_bo"), ev("ad_request", "placement=mobpub_media_banner")) }
        // These are real sleeps with no idle. At 1.5 s only the banner's first request is logged.
        // By 2.5 s each of the three has sent one retry, and for the interstitial and rewarded
        // tools the retry carries the show's entrance.
        Thread.sleep(1500)
        assertEquals(listOf(0, 0, 1), requests())
        Thread.sleep(1000)
        assertEquals(listOf(1, 1, 2), requests())
    }

    @Test
    fun destroyedBannerSendsNoRetry() {
        MaxFill.errorCode = 204
        val b = ApplovinBannerAd(a, "b_gone")
        idle(200)
        b.destroy()
        // 2.5 s covers the retry delay, yet only the banner's first request is ever logged once it
        // is destroyed.
        Thread.sleep(2500)
        assertEquals(1, ev("ad_request", "placement=mobpub_media_banner"))
    }

    @Test
    fun openAdNotReadyAnswersFalseAndStopsAfterFourFailedLoads() {
        MaxFill.errorCode = 204
        val o = AppOpenAdHelper("o_cap")
        var c: Boolean? = null
        o.showAd("o_cap") { c = it }
        // The answer comes synchronously, before any looper time passes.
        assertEquals(false, c)
        idle(1000)
        // One second of looper time gives four failures but only three requests under o_cap, and
        // then loading stops.
        assertEquals(4, ev("ad_failed", "entrance=o_cap"))
        assertEquals(3, ev("ad_request", "entrance=o_cap"))
        MaxFill.reset()
        // After this call one more request goes out, and with fill restored the tool becomes
        // ready.
        o.resetErrorAndLoad()
        idle(200)
        assertEquals(4, ev("ad_request", "entrance=o_cap"))
        assertTrue(o.isAdReady())
    }

    @Test
    fun displayFailureClosesWithFalseAndReloadsOnce() {
        MaxFill.displayFails = true
        val res = mutableListOf<Any>()
        assertTrue(ApplovinAdUtil.getInterAdTool()!!.show("i_df") { res += it })
        assertTrue(ApplovinAdUtil.getRewardAdTool()!!.showAd(a, "r_df", { f, n -> res += f to n }))
        val o = ApplovinAdUtil.getOpenAdTool()!!
        o.showAd("o_df") { res += it }
        // With displayFails set, every show fails at once and idle(0) suffices. The interstitial
        // and open callbacks get false, and the rewarded one gets false with a count of 0.
        idle(0)
        assertEquals(listOf(false, false to 0, false), res)
        assertEquals(1, ev("ad_error", "entrance=i_df"))
        assertEquals(1, ev("ad_error", "entrance=r_df"))
        // Even with this extra loadAd, each entrance logs exactly one request, so a display
        // failure reloads only once.
        o.loadAd()
        assertEquals(listOf(1, 1, 1), listOf("i_df", "r_df", "o_df").map { ev("ad_request", "entrance=$it") })
        assertFalse(o.isAdShowing())
    }

    @Test
    fun trackerFlagsExpireAfterTheirTimeout() {
        // 300 is the load timeout and showTimeout is 1000 ms. At 400 ms only isLoading has
        // expired; at 1100 ms both have.
        val t = LoadStateTracker("t", 300).apply { showTimeout = 1000; startLoading(true); startShowing(true) }
        assertTrue(t.isLoading)
        Thread.sleep(400)
        assertFalse(t.isLoading)
        assertTrue(t.isShowing)
        Thread.sleep(700)
        assertFalse(t.isShowing)
    }
}
