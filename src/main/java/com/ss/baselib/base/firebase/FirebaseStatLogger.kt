/*
 * Sends events to Firebase Analytics with the library application's context. logAttribution packs
 * its eight attribution values into one "attribution" event under fixed parameter names. Each call
 * looks up the FirebaseAnalytics instance again through BaseLibApp.getContext, so
 * BaseLibApp.onCreate must have run first.
 */
package com.ss.baselib.base.firebase

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.ss.baselib.BaseLibApp

object FirebaseStatLogger {

    @JvmStatic
    fun logEvent(event: String, params: Bundle) {
        FirebaseAnalytics.getInstance(BaseLibApp.getContext()).logEvent(event, params)
    }

    @JvmStatic
    fun logAttribution(
        network: String, campaign: String, campaignId: String, creativeId: String,
        adSetName: String, siteId: String, adSetId: String, firstInstall: Boolean
    ) {
        val params = Bundle()
        params.putString("network", network)
        params.putString("campaign", campaign)
        params.putString("campaign_id", campaignId)
        params.putString("creative_id", creativeId)
        params.putString("ad_set_name", adSetName)
        params.putString("site_id", siteId)
        params.putString("ad_set_id", adSetId)
        params.putBoolean("first_install", firstInstall)
        logEvent("attribution", params)
    }
}
