/*
 * Robolectric tests of the open-ad flow. OpenAdManager picks among AdMob, AppLovin and Bigo open
 * ads, launches OpenAdActivity with a type and an entrance, and reports through OpenAdCallback.
 * setUp makes every SDK succeed and fill, writes all unit ids into meta-data, initialises every
 * platform and AdMob, then refreshes the chooser. It then resets the manager's flags and installs
 * a callback recording closes and readiness. started() pops the next queued intent, so null means
 * nothing new was launched since the last read.
 */
package com.ss.baselib.openad

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import com.applovin.mediation.MaxFill
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.appopen.AppOpenAd
import com.ss.baselib.R
import com.ss.baselib.TestSupport.app
import com.ss.baselib.TestSupport.events
import com.ss.baselib.TestSupport.idle
import com.ss.baselib.base.ad.applovin.AdIdConfig as K
import com.ss.baselib.base.ad.applovin.AdmobAdUtil
import com.ss.baselib.base.ad.applovin.ApplovinAdUtil
import com.ss.baselib.base.ad.applovin.tool.OpenAdActivity
import com.ss.baselib.base.ad.applovin.tool.bigo.BigoAdUtil
import com.ss.baselib.base.ad.applovin.tool.bigo.OpenAdExtraKeys
import com.ss.baselib.base.ad.common.AdPlatUtil
import com.ss.baselib.base.ad.openad.OpenAdCallback
import com.ss.baselib.base.ad.openad.OpenAdChooser
import com.ss.baselib.base.ad.openad.OpenAdManager
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import com.ss.baselib.TestSupport
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.api.BigoAd

@RunWith(RobolectricTestRunner::class)
class OpenAdFlowTest {
    private val m get() = OpenAdManager.instance
    private val closes = mutableListOf<Boolean>()
    private val readies = mutableListOf<Boolean>()
    private val act by lazy { TestSupport.activity() }

    @Before
    fun setUp() {
        BigoAdSdk.initSucceeds = true; AppLovinSdk.initSucceeds = true
        MaxFill.reset(); BigoAd.nextPrice = 0.5; BigoAd.nextErrorCode = 0; AppOpenAd.nextErrorCode = 0
        TestSupport.metaData(K.maxOpenId to "max_o", K.maxInterId to "max_i", K.maxRewardId to "max_r", K.admobOpenId to "adm_o",
            K.bigoAppId to "bigo", K.bigoOpenId to "bigo_o", K.bigoInterId to "bigo_i", K.bigoRewardId to "bigo_r")
        AdPlatUtil.initAllSdk(act); AdmobAdUtil.initSdk(act, true)
        idle(50)
        OpenAdChooser.instance.refreshReadyState() // the chooser last looked before any fill, as at app start
        idle(200)
        // Flags are set after reset so each test starts enabled, with no pending ad and neither
        // start path done.
        m.reset(); m.openAdEnabled = true; m.adPending = false; m.isHotStart = false; m.coldStartDone = false
        m.openAdCallback = object : OpenAdCallback {
            override fun onAdClose(isSuccess: Boolean) { closes += isSuccess }
            override fun onAdReady(isReady: Boolean) { readies += isReady }
        }
    }

    private fun started(): Intent? = shadowOf(app()).nextStartedActivity
    private fun Intent.type() = getStringExtra(OpenAdExtraKeys.typeKey)
    private fun Intent.entrance() = getStringExtra(OpenAdExtraKeys.entranceKey)
    /**
     * Queues the activity through OpenAdActivity.start, then builds it from the intent that call
     * queued.
     */
    private fun open(type: String) = OpenAdActivity.start(app(), "e", type).let { Robolectric.buildActivity(OpenAdActivity::class.java, started()) }

    @Test
    fun initCreatesEachPlatformsToolsAndOnlyInitOpenSdkStartsAdmob() {
        val admobRequests = { events("ad_request").count { "placement=admob_open" in it } }
        val n = admobRequests()
        val bigo = BigoAdUtil.getInterAdTool(); val max = ApplovinAdUtil.getRewardAdTool()
        // initAllSdk replaces the Bigo and AppLovin tools but sends no AdMob open request.
        AdPlatUtil.initAllSdk(act); idle(200)
        assertNotSame(bigo, BigoAdUtil.getInterAdTool()); assertNotSame(max, ApplovinAdUtil.getRewardAdTool())
        assertEquals(n, admobRequests())
        val open = BigoAdUtil.getOpenAdTool(); val maxOpen = ApplovinAdUtil.getOpenAdTool()
        // initOpenSdk replaces both open tools and sends exactly one AdMob open request.
        AdPlatUtil.initOpenSdk(act); idle(200)
        assertNotSame(open, BigoAdUtil.getOpenAdTool()); assertNotSame(maxOpen, ApplovinAdUtil.getOpenAdTool())
        assertEquals(n + 1, admobRequests())
        val open2 = BigoAdUtil.getOpenAdTool()
        // initAd alone replaces the Bigo open tool.
        m.initAd(); idle()
        assertNotSame(open2, BigoAdUtil.getOpenAdTool())
    }

    @Test
    fun noReadyAdAsksEveryPlatformToLoadAndReportsDefaultOpen() {
        BigoAd.nextErrorCode = 1; MaxFill.errorCode = 1; AppOpenAd.nextErrorCode = 1
        AdPlatUtil.initOpenSdk(act); idle(600) // four failed loads stop AppLovin and AdMob retrying
        BigoAd.nextErrorCode = 0; MaxFill.errorCode = 0; AppOpenAd.nextErrorCode = 0
        // With nothing ready, showOpenAd launches nothing, closes with false and logs a
        // default_open trigger. The loads it asks for then fill all three platforms.
        m.showOpenAd("e_none"); idle(200)
        assertNull(started())
        assertEquals(listOf(false), closes)
        assertTrue(events("ad_trigger").any { "entrance=e_none" in it && "default_open" in it })
        assertTrue(AdmobAdUtil.isAdReady("open") && ApplovinAdUtil.getOpenAdTool()!!.isAdReady() && BigoAdUtil.getOpenAdTool()!!.isLoaded())
    }

    @Test
    fun admobGoesFirstAndItsCloseInTheActivityReportsSuccess() {
        // Under the AdMob show count cap, AdMob is chosen first.
        m.showOpenAd("e_adm"); idle()
        val intent = started()!!
        assertEquals("admob_open", intent.type())
        val a = Robolectric.buildActivity(OpenAdActivity::class.java, intent).setup().get()
        idle(100)
        assertEquals(1, SharedPreferencesDataManager.getAdmobOpenAdTimes())
        // Back is consumed while the ad shows. The ad then closes within 3 s, the activity
        // finishes and the callback gets true.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        idle(3000)
        assertTrue(a.isFinishing)
        assertEquals(listOf(true), closes)
    }

    @Test
    fun activityShowsBigoAndMaxAdsAndBlocksBackAndNewAdsWhileShowing() {
        for (type in listOf("applovin_bigo_open", "applovin_open")) {
            val a = open(type).setup().get()
            idle(100)
            // Back is consumed without finishing, and a new showOpenAd while the ad shows launches
            // nothing.
            assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
            m.showOpenAd("e_busy"); idle()
            assertNull(started())
            assertFalse(a.isFinishing)
            idle(3000)
            assertTrue(a.isFinishing)
        }
        assertEquals(listOf(true, true), closes)
    }

    @Test
    fun resumingAgainShowsNoSecondAd() {
        for (type in listOf("applovin_bigo_open", "applovin_open", "admob_open")) {
            val c = open(type).setup(); idle(100)
            // Pausing and resuming shows no second ad; the activity finishes once, when the first
            // ad closes.
            c.pause().resume(); idle(100)
            assertFalse(c.get().isFinishing)
            idle(3000)
            assertTrue(c.get().isFinishing)
        }
        assertEquals(listOf(true, true, true), closes)
    }

    @Test
    fun closeButtonAfterFiveSecondsBackWithoutAdAndUnknownSourceFinish() {
        val a = open("applovin_open").create().get()
        val close = a.findViewById<View>(R.id.close)
        // The close button stays hidden until 5000 ms: still gone at 4990 ms and visible at 5000
        // ms.
        idle(4990); assertEquals(View.GONE, close.visibility)
        idle(10); assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        val b = open("applovin_open").create().get()
        // Back on an activity that was only created, so no ad is showing, finishes it.
        b.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // An unknown type finishes at once. Each of the three finishes reports true.
        val c = open("other").setup().get()
        assertTrue(a.isFinishing && b.isFinishing && c.isFinishing)
        assertEquals(listOf(true, true, true), closes)
    }

    @Test
    fun hotStartArmsFirstThenShowsOutsideOneSecondOfTheLastClose() {
        // The first hot-start call only arms the manager and launches nothing.
        m.showHotOpenAdForMainStart(); idle()
        assertNull(started())
        // A call within 1 s of a close is refused; after 1001 ms of real time the call launches
        // with entrance hot_start.
        m.onOpenAdClosed()
        m.showHotOpenAdForMainStart(); idle()
        assertNull(started())
        Thread.sleep(1001)
        m.showHotOpenAdForMainStart(); idle()
        assertEquals("hot_start", started()!!.entrance())
    }

    @Test
    fun coldStartShowsOnceScheduledOneSecondLaterUntilDone() {
        // The scheduled cold start fires after 1000 ms: nothing at 990 ms, a launch at 1000 ms.
        m.scheduleColdStart(); idle(990)
        assertNull(started())
        idle(10)
        assertEquals("cold_start", started()!!.entrance())
        // onColdStart launches at once. Once the cold start is done, scheduling again launches
        // nothing.
        m.onColdStart(); idle()
        assertEquals("cold_start", started()!!.entrance())
        m.scheduleColdStart(); idle(1000)
        assertNull(started())
    }

    @Test
    fun markAdPendingOnlyWhenEnabledStartedReadyAndUnderAdmobCap() {
        // Each of these calls lacks one condition: a false argument, no callback, or the manager
        // disabled. None of them sets adPending.
        m.markAdPending(false, true); m.markAdPending(true, false)
        val cb = m.openAdCallback; m.openAdCallback = null; m.markAdPending(true, true); m.openAdCallback = cb
        m.openAdEnabled = false; m.markAdPending(true, true)
        assertFalse(m.adPending)
        // With every condition met, adPending is set and the callback hears ready once.
        m.openAdEnabled = true; m.markAdPending(true, true)
        assertTrue(m.adPending); assertEquals(listOf(true), readies)
        m.adPending = false
        // After 10 AdMob shows the same call is refused again.
        repeat(10) { SharedPreferencesDataManager.addAdmobOpenAdTimes() }
        m.markAdPending(true, true)
        assertFalse(m.adPending)
    }

    @Test
    fun onlyFailedResultsAndClosesReachTheCallbackUntilReset() {
        // A true result does not reach the callback; the false result and the close do.
        m.onOpenAdResult("t", true); m.onOpenAdResult("t", false); m.closeOpenAd("t")
        assertEquals(listOf(false, true), closes)
        // After reset the manager is disabled and a close no longer reaches the callback.
        m.reset(); m.closeOpenAd("t")
        assertFalse(m.openAdEnabled); assertEquals(2, closes.size)
    }

    @Test
    fun fromTheTenthAdmobShowTheHigherBidWinsAndATieGoesToApplovin() {
        // From 10 AdMob shows on, bids decide: Bigo's 0.5 beats AppLovin's 0.01.
        repeat(10) { SharedPreferencesDataManager.addAdmobOpenAdTimes() }
        m.showOpenAd("e_bid"); idle()
        assertEquals("applovin_bigo_open", started()!!.type())
        // the Bigo ad is told it won against AppLovin's bid, then AppLovin reloads
        assertEquals("notifyWin 0.01", ShadowLog.getLogsForTag("BigoAd").last().msg)
        // With Bigo also at 0.01 the bids tie, so AppLovin is chosen and Bigo is told its loss at
        // that price.
        BigoAd.nextPrice = 0.01; BigoAdUtil.getOpenAdTool()!!.reloadAd(); idle(200)
        m.showOpenAd("e_bid"); idle()
        assertEquals("applovin_open", started()!!.type())
        assertEquals("notifyLoss 0.01", ShadowLog.getLogsForTag("BigoAd").last().msg)
    }

    @Test
    fun withOneSideReadyThatOneShowsAndTheOtherLoads() {
        // Bigo's load fails while AppLovin's open ad is filled, so only one side is ready.
        BigoAd.nextErrorCode = 1; BigoAdUtil.initSdk(true); idle(200)
        BigoAd.nextErrorCode = 0
        assertTrue(m.isAdAvailable())
        // canShowDirectly launches the AppLovin ad as a cold start, and Bigo's reload fills
        // meanwhile.
        assertTrue(m.canShowDirectly()); idle(200)
        val intent = started()!!
        assertEquals("applovin_open" to "cold_start", intent.type() to intent.entrance())
        assertTrue(BigoAdUtil.getOpenAdTool()!!.isLoaded())
    }
}
