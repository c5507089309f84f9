package com.ss.baselib

import android.app.Activity
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stub.offerwall.OfferwallServer
import java.time.Duration

/** Test helpers: the host app's meta-data, main-looper time and the logged analytics events. */
object TestSupport {
    fun app(): BaseLibApp = RuntimeEnvironment.getApplication() as BaseLibApp

    fun metaData(vararg values: Pair<String, Any>) {
        val app = app()
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo
        val bundle = info.metaData ?: android.os.Bundle().also { info.metaData = it }
        for ((key, value) in values) {
            when (value) {
                is Int -> bundle.putInt(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                else -> bundle.putString(key, value.toString())
            }
        }
    }

    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Each logged analytics event of this name, as "name Bundle[{...}]". */
    fun events(name: String): List<String> =
        ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg.removePrefix("logEvent ") }
            .filter { it.startsWith("$name ") }

    /** The offerwall server, one per JVM: OfferWallManager keeps the first base URL it reads. */
    val offerwall by lazy { OfferwallServer() }

    /** Runs the main looper until cond holds, for at most ms of real time. */
    fun waitFor(ms: Long = 3000, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            idle()
            if (cond()) return true
            Thread.sleep(20)
        }
        return false
    }
}
