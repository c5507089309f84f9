/*
 * Robolectric tests of PollfishTool: loading, which initialises Pollfish; showing a survey with or
 * without a loading dialog; closing; reward confirmation; and load throttling. setUp clears the
 * tool singleton by reflection and gives each test a fresh key (pf1, pf2 and so on), so that
 * awaitInit matches only this test's init logs. tearDown shows any present survey and runs 3 s of
 * looper time. Results come from the Pollfish log tag, the tool's own TAG and the listener entries
 * collected in closes.
 */
package com.ss.baselib.offerwall

import android.app.Activity
import com.pollfish.Pollfish
import com.ss.baselib.TestSupport
import com.ss.baselib.base.dialog.LoadingDialog
import com.ss.baselib.base.offerwall.manager.OfferWallManager
import com.ss.baselib.base.offerwall.netconfig.util.OffewallDtoUtil
import com.ss.baselib.base.offerwall.pollfish.PollfishTool
import com.ss.baselib.base.offerwall.pollfish.listener.PollfishCloseListener
import com.ss.baselib.base.offerwall.retrofit.OfferwallRetrofit
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class PollfishToolTest {
    /**
     * Kept in the companion so the count, and with it the key, keeps rising across test instances
     * in one JVM.
     */
    companion object { var n = 0 }

    private lateinit var key: String
    private val closes = mutableListOf<String>()
    /**
     * Records each close as "success:clickId" and each failed load as noLoaded, in order.
     */
    private val listener = object : PollfishCloseListener {
        override fun pollfishClose(isSuccess: Boolean, clickId: String) { closes += "$isSuccess:$clickId" }
        override fun pollfishNoLoaded() { closes += "noLoaded" }
    }

    @Before
    fun setUp() {
        PollfishTool::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        Pollfish.surveyAvailable = true
        key = "pf${++n}" // a load left over from an earlier test logs another key
        TestSupport.metaData("PollfishAppKey" to key, OfferwallRetrofit.SERVER_URL_KEY to TestSupport.offerwall.url())
    }

    @After
    fun tearDown() { // no survey or open panel is left for the next test
        if (Pollfish.isPollfishPresent()) Pollfish.show()
        TestSupport.idle(3000)
    }

    private fun tool() = PollfishTool.getInstance(TestSupport.activity())
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }
    private fun inits() = logs("Pollfish").filter { it.startsWith("initWith key=$key ") }
    /**
     * Waits up to 3 s of real time for count init logs with this key, runs the looper once, then
     * returns the latest one.
     */
    private fun awaitInit(count: Int = 1): String {
        assertTrue(TestSupport.waitFor { inits().size >= count })
        TestSupport.idle()
        return inits().last()
    }

    @Test
    fun reloadInitsPollfish() {
        val tool = tool()
        val uuid = SharedPreferencesDataManager.getInstance().getUUID()
        val init = awaitInit()
        // The init passes this key, reward mode on, the stored UUID as request id and a numeric
        // click id.
        assertTrue(init, Regex("initWith key=$key rewardMode=true releaseMode=\\w+ requestUUID=$uuid clickId=\\d+").matches(init))
        assertTrue(tool.isReady())
    }

    @Test
    fun showsPresentSurvey() {
        val tool = tool()
        awaitInit()
        tool.show(false, listener)
        assertTrue(Pollfish.isPollfishPanelOpen())
        // A ready survey opens its panel directly, with no loading dialog.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun showWaitsForSurvey() {
        val tool = tool()
        // Shown before any survey is ready, the tool puts up a LoadingDialog. Once init arrives
        // and 3 s pass, the dialog goes and the panel opens, with no close reported.
        tool.show(false, listener)
        TestSupport.idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is LoadingDialog && dialog.isShowing)
        awaitInit()
        TestSupport.idle(3000)
        assertFalse(dialog.isShowing)
        assertTrue(Pollfish.isPollfishPanelOpen())
        assertEquals(listOf<String>(), closes)
    }

    @Test
    fun showWithNoSurveyReportsNotLoaded() {
        Pollfish.surveyAvailable = false
        tool().show(false, listener)
        awaitInit()
        TestSupport.idle(3000)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // With no survey available, the dialog is dismissed and the listener hears noLoaded once.
        assertEquals(listOf("noLoaded"), closes)
    }

    @Test
    fun cancelledDialogReportsClose() {
        tool().show(false, listener)
        TestSupport.idle()
        // Cancelling the dialog reports false with an empty click id. The later init neither opens
        // the panel nor reports again.
        ShadowDialog.getLatestDialog().cancel()
        TestSupport.idle()
        assertEquals(listOf("false:"), closes)
        awaitInit()
        TestSupport.idle(3000)
        assertEquals(listOf("false:"), closes)
        assertFalse(Pollfish.isPollfishPanelOpen())
    }

    @Test
    fun completedCloseReportsClickIdAndReloads() {
        val tool = tool()
        // The click id is taken from the init log line.
        val clickId = awaitInit().substringAfter("clickId=")
        tool.show(false, listener)
        tool.setComplete(true)
        tool.close()
        assertEquals(listOf("true:$clickId"), closes)
        // The key is logged twice: once for the first load and once for the reload after the
        // completed close.
        assertEquals(2, logs(PollfishTool.TAG).count { it == "mPollfishKey: $key" })
    }

    @Test
    fun rewardConfirmAnswersOnce() {
        TestSupport.offerwall.addReward(SharedPreferencesDataManager.getInstance().getUUID(), "pollfish", "p1", BigDecimal.ONE)
        OfferWallManager.getInstance().handleRewardId()
        assertTrue(TestSupport.waitFor { OffewallDtoUtil.getPollfishRewardId() == "p1" })
        TestSupport.metaData("PollfishAppKey" to "") // no load is scheduled
        val tool = tool()
        val confirms = mutableListOf<Boolean>()
        tool.pollfishRewardConfirm(false) { confirms += it }
        assertTrue(TestSupport.waitFor { confirms.size == 1 })
        val dialog = ShadowDialog.getLatestDialog()
        // The confirm showed a LoadingDialog and dismissed it once answered.
        assertTrue(dialog is LoadingDialog && !dialog.isShowing)
        tool.pollfishRewardConfirm(false) { confirms += it }
        assertTrue(TestSupport.waitFor { confirms.size == 2 })
        // The first confirm succeeds; the second, for the now-consumed reward, fails.
        assertEquals(listOf(true, false), confirms)
    }

    @Test
    fun loadUsesTheActivityOnTopAfterRecreation() {
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val tool = PollfishTool.getInstance(first.get())
        // The tool was built on an activity that has since been recreated, yet it still loads and
        // becomes ready.
        first.recreate()
        awaitInit()
        assertTrue(tool.isReady())
    }

    @Test
    fun reloadIsThrottledFor2s() {
        Pollfish.surveyAvailable = false
        val tool = tool()
        // isReady on an unready tool tries a reload. Within 2 s of the last load, that attempt is
        // refused and logs the message.
        assertFalse(tool.isReady())
        assertTrue(logs(PollfishTool.TAG).contains("reloadPollfish time no reach"))
        // After 2 s of real time the next attempt goes through, giving a second init with this
        // key.
        Thread.sleep(2000)
        assertFalse(tool.isReady())
        awaitInit(2)
    }
}
