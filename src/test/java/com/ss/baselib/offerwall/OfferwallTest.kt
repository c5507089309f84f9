/*
 * Robolectric tests of OfferWallManager against the shared offerwall server from TestSupport.
 * setUp points the manager at that server, sets a Pollfish key in meta-data, and reads the UUID
 * that rewards are filed under. call turns each callback API into a blocking (success, value)
 * result. stored reads the Pollfish reward id and value the manager keeps, as "id/value".
 */
package com.ss.baselib.offerwall

import com.ss.baselib.TestSupport
import com.ss.baselib.base.offerwall.manager.OfferWallManager
import com.ss.baselib.base.offerwall.netconfig.bean.OfferwallRewardArrDTO
import com.ss.baselib.base.offerwall.netconfig.bean.OfferwallRewardDTO
import com.ss.baselib.base.offerwall.netconfig.util.OffewallDtoUtil
import com.ss.baselib.base.offerwall.retrofit.OfferwallRetrofit
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.math.BigDecimal
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OfferwallTest {
    private val server = TestSupport.offerwall
    private val manager get() = OfferWallManager.getInstance()
    private lateinit var uuid: String

    @Before
    fun setUp() {
        TestSupport.metaData(OfferwallRetrofit.SERVER_URL_KEY to server.url(), "PollfishAppKey" to "key")
        server.failNextWith(0)
        uuid = SharedPreferencesDataManager.getInstance().getUUID()
    }

    /**
     * The latch blocks for up to 3 s. A callback that never fires fails the assertion instead of
     * hanging, and result is written before countDown, so it is visible after await.
     */
    private fun <T> call(start: ((Boolean, T?) -> Unit) -> Unit): Pair<Boolean, T?> {
        val latch = CountDownLatch(1)
        var result: Pair<Boolean, T?>? = null
        start { ok, value -> result = ok to value; latch.countDown() }
        assertTrue(latch.await(3, TimeUnit.SECONDS))
        return result!!
    }

    private fun list() = call<OfferwallRewardArrDTO> { done -> manager.getRewardIdForUnity { ok, a -> done(ok, a) } }
    private fun confirm(id: String) =
        call<OfferwallRewardDTO> { done -> manager.confirmReward(OfferwallRewardDTO("pollfish", id, BigDecimal.ONE)) { ok, r -> done(ok, r) } }
    private fun stored() = OffewallDtoUtil.getPollfishRewardId() + "/" + OffewallDtoUtil.getPollfishRewardValue()

    @Test
    fun unityGetsPendingRewards() {
        manager.handleRewardId() // sets the requested types; nothing is pending yet
        // handleRewardId works off the test thread, so the test waits for its logged answer before
        // adding a reward.
        assertTrue(TestSupport.waitFor { ShadowLog.getLogsForTag("offerwall").any { it.msg.endsWith(":40004") } })
        server.addReward(uuid, "pollfish", "r1", BigDecimal("1.5"))
        val (ok, rewards) = list()
        assertTrue(ok)
        assertEquals("r1", rewards!!.rewards.single().rewardId)
        // Listing also stores the pending reward's id and value locally.
        assertEquals("r1/1.5", stored())
    }

    @Test
    fun requestRewardNeedsPollfishKey() {
        server.addReward(uuid, "pollfish", "r2", BigDecimal.ONE)
        manager.runRequestReward()
        // runRequestReward fetches and stores the pending reward, here r2 with value 1.
        assertTrue(TestSupport.waitFor { stored() == "r2/1" })
        TestSupport.metaData("PollfishAppKey" to "")
        server.failNextWith(500)
        manager.handleRewardId()
        assertEquals(false to null, list()) // the HTTP error was left for this request
    }

    @Test
    fun confirmsOnce() {
        server.addReward(uuid, "pollfish", "r3", BigDecimal.ONE)
        manager.handleRewardId()
        assertTrue(TestSupport.waitFor { stored() == "r3/1" })
        val (ok, reward) = confirm("r3")
        assertTrue(ok)
        assertEquals("r3", reward!!.rewardId)
        // A confirmed reward clears the stored id and value, leaving just the separator.
        assertEquals("/", stored())
        // A second confirmation of the same id fails.
        assertEquals(false to null, confirm("r3"))
    }

    @Test
    fun failureCodeHttpErrorAndNetworkError() {
        // With no reward pending, listing answers false with no value.
        assertEquals(false to null, list())
        server.failNextWith(500)
        assertEquals(false to null, list())
        server.addReward(uuid, "pollfish", "r4", BigDecimal.ONE)
        server.failNextWith(500)
        assertEquals(false to null, confirm("r4"))
        // The singleton is cleared by reflection so the next getInstance reads the new URL. The
        // port comes from a socket closed at once, so nothing listens there and the request fails
        // at connection.
        val instance = OfferWallManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        TestSupport.metaData(OfferwallRetrofit.SERVER_URL_KEY to "http://127.0.0.1:$closedPort/")
        instance.set(null, null)
        try {
            assertEquals(false to null, list())
        } finally {
            instance.set(null, null) // the next test's manager reads its own server URL
        }
    }
}
