/*
 * A Robolectric test that plays a host app through the library's flow, printing numbered steps. It
 * puts ad unit ids and the OfferwallServer's URL into the app's manifest meta-data and starts a
 * plain activity. It then initialises the ad SDKs and shows an interstitial, a rewarded ad, a
 * banner and an open ad in turn. Last, it stores attribution data and fetches and confirms one
 * offerwall reward. The meta-data is filled before initAllSdk because ApplovinAdUtil.initSdk and
 * BigoAdUtil.initSdk read their ids from it. The main looper is idled after each step so that
 * posted SDK callbacks run before the next step reads their results.
 */
package com.ss.baselib.example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.ss.baselib.BaseLibApp
import com.ss.baselib.attribution.AttributionManager
import com.ss.baselib.base.ad.applovin.AdIdConfig
import com.ss.baselib.base.ad.applovin.ApplovinAdUtil
import com.ss.baselib.base.ad.applovin.tool.ApplovinBannerAd
import com.ss.baselib.base.ad.applovin.tool.OpenAdActivity
import com.ss.baselib.base.ad.common.AdPlatUtil
import com.ss.baselib.base.ad.openad.OpenAdCallback
import com.ss.baselib.base.ad.openad.OpenAdManager
import com.ss.baselib.base.offerwall.manager.OfferWallManager
import com.ss.baselib.base.offerwall.retrofit.OfferwallRetrofit
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.offerwall.OfferwallServer
import java.math.BigDecimal
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The host game app's part, under Robolectric: run with `mvn -q test -Pexample`.
 */
@RunWith(RobolectricTestRunner::class)
class BaseLibExample {

    /**
     * Advances Robolectric's paused main-looper clock by millis and runs every task due in that
     * time, such as SDK callbacks and delayed reloads.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun hostApp() {
        val app = RuntimeEnvironment.getApplication()
        println("1. application: ${app.javaClass.name} (BaseLibApp: ${app is BaseLibApp})")

        val server = OfferwallServer()
        val metaData = Bundle()
        // The Bundle is installed as the package's meta-data before the puts below, and those puts
        // go into that same object.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData = metaData
        metaData.putString(AdIdConfig.maxInterId, "max-inter")
        metaData.putString(AdIdConfig.maxRewardId, "max-reward")
        metaData.putString(AdIdConfig.maxOpenId, "max-open")
        metaData.putString(AdIdConfig.bigoAppId, "bigo-app")
        metaData.putString(AdIdConfig.bigoOpenId, "bigo-open")
        metaData.putString("PollfishAppKey", "pollfish-key")
        // OfferwallRetrofit builds its base URL from this key, so the offerwall requests in step
        // 10 reach the local server.
        metaData.putString(OfferwallRetrofit.SERVER_URL_KEY, server.url())
        println("2. meta-data: $metaData")

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        println("3. activity started: ${activity.javaClass.simpleName}")

        AdPlatUtil.initAllSdk(activity)
        // The AppLovin and Bigo tools are created only inside the SDK initialisation callbacks, so
        // the getters return null until this idle lets those callbacks run.
        idle(500)
        println("4. initAllSdk: AppLovin initialised ${ApplovinAdUtil.isSdkInitialized()}, " +
                "interstitial ready ${ApplovinAdUtil.getInterAdTool()?.isReady()}, " +
                "rewarded ready ${ApplovinAdUtil.getRewardAdTool()?.isReady()}, open ready ${ApplovinAdUtil.getOpenAdTool()?.isAdReady()}")

        // The double-bang throws if no interstitial tool was made, for example when initialisation
        // has not completed or maxInterId is empty.
        val shown = ApplovinAdUtil.getInterAdTool()!!.show("example_inter") { fromAd ->
            println("5. interstitial closed, fromAd=$fromAd")
        }
        println("5. interstitial show returned $shown")
        // Four seconds lets the ad's show and close callbacks run, so the close line prints before
        // the next ad starts.
        idle(4000)

        val rewardShown = ApplovinAdUtil.getRewardAdTool()!!.showAd(activity, "example_reward", { fromAd, rewardCount ->
            println("6. rewarded closed, fromAd=$fromAd rewardCount=$rewardCount")
        })
        println("6. rewarded show returned $rewardShown")
        idle(4000)

        val banner = ApplovinBannerAd(activity, "max-banner")
        idle(500)
        banner.show()
        println("7. banner shown, views in content: ${activity.findViewById<android.view.ViewGroup>(android.R.id.content).childCount}")

        // Enabling the open ad and setting the callback must come before showOpenAd, or its ready
        // and close events are not heard.
        OpenAdManager.instance.openAdEnabled = true
        OpenAdManager.instance.openAdCallback = object : OpenAdCallback {
            override fun onAdClose(isSuccess: Boolean) = println("8. open ad closed, isSuccess=$isSuccess")
            override fun onAdReady(isReady: Boolean) = println("8. open ad ready=$isReady")
        }
        OpenAdManager.instance.showOpenAd("cold_start")
        idle(100)
        // Pops the intent that showOpenAd started, or null if it started none. Only then is
        // OpenAdActivity built from that intent, so the open ad runs inside it.
        val intent = shadowOf(app).nextStartedActivity
        println("8. showOpenAd(\"cold_start\") started ${intent?.component?.shortClassName} for ${intent?.getStringExtra("type")}")
        if (intent != null) {
            Robolectric.buildActivity(OpenAdActivity::class.java, intent).setup()
            idle(4000)
        }

        AttributionManager.handleAttributionData(mapOf(
            AttributionManager.AD_NETWORK_KEY to "tiktok",
            AttributionManager.CAMPAIGN_NAME_KEY to "Spring Promo (123)",
            AttributionManager.CAMPAIGN_ID_KEY to "c-1"))
        val prefs = SharedPreferencesDataManager.getInstance()
        // Reads back the keys that handleAttributionData is expected to have stored, printing
        // empty text for any key it did not write.
        println("9. attribution stored: shot_ms=${prefs.getString("shot_ms")} shot_adc=${prefs.getString("shot_adc")} " +
                "shot_ad_campaign_id=${prefs.getString("shot_ad_campaign_id")}")

        // The reward is filed under the user's stored UUID, which getUUID creates now if absent,
        // so the list request can find it.
        server.addReward(prefs.getUUID(), "pollfish", "reward-1", BigDecimal("1.5"))
        val manager = OfferWallManager.getInstance()
        manager.runRequestReward()
        // Counts two events: the list result and the confirm result. With no reward, both are
        // counted at once, so await returns without waiting.
        val done = CountDownLatch(2)
        manager.getRewardIdForUnity { ok, rewards ->
            val reward = rewards?.rewards?.firstOrNull()
            println("10. offerwall rewards: ok=$ok ${rewards?.rewards?.map { "${it.rewardType}/${it.rewardId}/${it.rewardValue}" }}")
            done.countDown()
            if (reward == null) {
                done.countDown()
                return@getRewardIdForUnity
            }
            manager.confirmReward(reward) { confirmed, dto ->
                println("10. offerwall confirm: ok=$confirmed ${dto?.rewardId}")
                done.countDown()
            }
        }
        // Waits at most ten seconds, even if a callback never arrives, and then stops the server
        // either way.
        done.await(10, TimeUnit.SECONDS)
        server.stop()
    }
}
