/*
 * Robolectric tests of attribution handling and ad stat reporting. handleAttributionData and
 * handleTenjinInstall store network and campaign fields in shared preferences, log an attribution
 * analytics event and send Unity a message. Only the attribution path also notifies
 * AttributionNotifier listeners, which the calls counter records. Organic, empty or missing
 * networks store and log nothing. The AdStatReporter cases check that each report method becomes
 * one event, with source and placement names derived from the placement constant.
 */
package com.ss.baselib.attribution

import com.ss.baselib.TestSupport
import com.ss.baselib.ads.attribution.dto.TenjinInstallDTO as Dto
import com.ss.baselib.attribution.AttributionManager as A
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import com.ss.baselib.revenue.entrance.AdPlacement.Companion as P
import com.ss.baselib.revenue.entrance.AdStatReporter as R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AttributionTest {
    private val sp = SharedPreferencesDataManager.getInstance()
    private var calls = 0
    /**
     * Registered per test instance, so calls counts the notifications this instance sees.
     */
    init { AttributionNotifier.addListener { calls++ } }

    /**
     * Stored fields sit under shot_ plus the field name.
     */
    private fun s(k: String) = sp.getString("shot_$k")
    private fun unity() = ShadowLog.getLogsForTag("UnityPlayer").map { it.msg }
    /**
     * site_id is always s1, and campaign_id defaults to empty.
     */
    private fun attr(net: String, camp: String, id: String = "") =
        A.handleAttributionData(mapOf("ad_network" to net, "campaign_name" to camp, "campaign_id" to id, "site_id" to "s1"))
    private fun event(name: String, vararg kv: String) =
        assertEquals(name, 1, TestSupport.events(name).count { e -> kv.all { it in e } })

    @Test
    fun attributionDataIsStoredLoggedAndNotified() {
        attr("tiktok", "Spring Promo (12)", "c1")
        // tiktok is stored as BYTEDANCE_LABEL and the campaign loses its trailing " (12)", while
        // the event keeps the full "Spring Promo (12)".
        assertEquals(listOf(A.BYTEDANCE_LABEL, "Spring Promo", "c1", "s1"), listOf(s("ms"), s("adc"), s("ad_campaign_id"), s("ad_site_id")))
        assertTrue(sp.getBoolean("shot_ad_is_first_install", false))
        event("attribution", "campaign=Spring Promo (12),", "campaign_id=c1", "site_id=s1")
        assertEquals(1, calls)
        // Unity is told isBonusShow 0 through MainThreadHandler.
        assertEquals(listOf("UnitySendMessage MainThreadHandler isBonusShow 0"), unity())
    }

    @Test
    fun tenjinInstallIsStoredAndLoggedWithoutNotifier() {
        // A Tenjin install also sets is_get_server_campaign and stores the creative id, but
        // notifies no listener. Unity still gets one message.
        A.handleTenjinInstall(Dto("applovin", "camp", "c2", "s2", "adv2"))
        assertTrue(sp.getBoolean("is_get_server_campaign", false))
        assertEquals(listOf(A.APPLOVIN_LABEL, "adv2"), listOf(s("ms"), s("ad_creavive_id")))
        event("attribution", "creative_id=adv2", "campaign_id=c2")
        assertEquals(0, calls)
        assertEquals(1, unity().size)
    }

    @Test
    fun isNonOrganic() {
        assertTrue(A.isNonOrganic(mapOf("ad_network" to "mintegral")))
        assertFalse(A.isNonOrganic(mapOf("ad_network" to "organic")))
    }

    @Test
    fun organicEmptyOrMissingNetworkChangesNothing() {
        // The organic check ignores case: "ORGANIC" is organic even with a campaign id present.
        for (m in listOf(mapOf(), mapOf("ad_network" to ""), mapOf("ad_network" to "ORGANIC", "campaign_id" to "x"))) {
            assertFalse(A.isNonOrganic(m))
            A.handleAttributionData(m)
        }
        A.handleTenjinInstall(Dto("Organic", campaignId = "x"))
        A.handleTenjinInstall(Dto())
        assertEquals("", s("ms") + s("ad_campaign_id"))
        assertFalse(sp.getBoolean("is_get_server_campaign", false))
        // The sum is 0 only if no event, notification or Unity message happened.
        assertEquals(0, TestSupport.events("attribution").size + calls + unity().size)
    }

    @Test
    fun valueOver100CharactersKeepsTheEarlierOne() {
        val hundred = "a".repeat(100)
        // A 100-character id is stored; the 101-character one is dropped and the earlier value
        // stays.
        attr("x", "c", hundred)
        attr("x", "c", hundred + "b")
        assertEquals(hundred, s("ad_campaign_id"))
    }

    @Test
    fun networksGetLabelsAndTiktokCampaignsAreCut() {
        attr("mintegral", "mc")
        // For mintegral the campaign goes to ad_set_id rather than adc.
        assertEquals(listOf(A.MINTEGRAL_LABEL, "mc"), listOf(s("ms"), s("ad_set_id")))
        attr("applifier", "u")
        assertEquals(A.UNITY_LABEL, s("ms"))
        // Unknown networks keep their own name, and their campaign keeps its parentheses.
        attr("other", "o (1)")
        assertEquals(listOf("other", "o (1)"), listOf(s("ms"), s("adc")))
        // For tiktok everything from the first " (" is cut: "A (1) (2)" becomes "A", and "Plain"
        // is unchanged.
        attr("tiktok", "A (1) (2)")
        assertEquals("A", s("adc"))
        attr("tiktok", "Plain")
        assertEquals("Plain", s("adc"))
    }

    @Test
    fun adStatReportsBecomeEvents() {
        R.reportRequest("st1", P.mobpubMediaInter, "u1")
        R.reportLoaded("st2", P.bigoOpen, "u2", "t2")
        R.reportFailed("st3", P.admobOpen, "x3")
        R.reportShow("st4", P.defaultInter, "u4", "x4", null)
        R.reportClick("st5", P.mobpubMediaBanner, "u5", "x5")
        R.reportClose("st6", P.bigoReward, "u6", "x6")
        R.reportError("st7", P.defaultBanner, "u7", "x7")
        R.reportRevenue("st8", P.mobpubMediaReward, "u8", "x8", 1.5)
        R.reportTrigger("st9", P.bigoInter, "x9")
        // mobpubMedia placements report source MAX, bigo ones Bigo, admob Admob and default ones
        // default. A missing unit id or extra is logged as "null".
        event("ad_request", "entrance=st1", "source=MAX", "unit_id=u1", "placement=mobpub_media_screen", "extra=null")
        event("ad_loaded", "entrance=st2", "source=Bigo", "unit_id=u2", "extra=t2")
        event("ad_failed", "entrance=st3", "source=Admob", "unit_id=null", "extra=x3")
        // reportShow with a null last argument logs revenue=0.0.
        event("ad_show", "entrance=st4", "source=default", "unit_id=u4", "extra=x4", "revenue=0.0")
        event("ad_click", "entrance=st5", "source=MAX", "unit_id=u5", "extra=x5")
        event("ad_close", "entrance=st6", "source=Bigo", "unit_id=u6", "extra=x6")
        event("ad_error", "entrance=st7", "source=default", "unit_id=u7", "extra=x7")
        // reportRevenue logs under the event name ad_re.
        event("ad_re", "entrance=st8", "source=MAX", "unit_id=u8", "extra=x8", "revenue=1.5")
        event("ad_trigger", "entrance=st9", "source=Bigo", "unit_id=null", "placement=bigo_inter", "extra=x9")
    }

    @Test
    fun unknownPlacementIsReportedAsUnknown() {
        // "Bigo_Inter" differs only in case from the bigo_inter placement, so matching is
        // case-sensitive and the source is unknown.
        R.reportClick("stu", "Bigo_Inter", "u", null)
        event("ad_click", "entrance=stu", "source=unknown")
    }
}
