/*
 * Loads and shows a single Pangle app-open (splash) ad on the activity given at construction. The
 * constructor skips SDK setup the very first time the stored first-open flag is seen. Every later
 * time it runs initSdk, which resolves the IDs, initializes PAGSdk if needed, and then calls
 * loadAd. A successful load stores the ad and auto-shows it through showAd on the UI thread while
 * Unity loading is unfinished. showAd presents at most once per instance. Request, error, show,
 * click and close events are reported to StatisticsManager under the PANGLE source.
 */
package com.ss.baselib.base.ad.applovin.mediation.pangle.splash

import android.app.Activity
import android.text.TextUtils
import android.util.Log

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest
import com.ss.baselib.BaseLibApp
import com.ss.baselib.base.ad.applovin.AdIdConfig
import com.ss.baselib.base.stat.StatisticsManager
import com.ss.baselib.base.stat.sharePrefrences.SharedPreferencesDataManager
import com.ss.baselib.base.unity.UnityTool
import com.ss.baselib.base.util.AppUtils
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.base.util.TaskManager

class PangleOpenAdManager {
    //open ad object
    var openAd: PAGAppOpenAd? = null
    val TAG = "pangle_splash_ad"
    var activity: Activity
    /**
     * One-shot guard, set by showAd just before presenting; it is never reset, so an instance
     * shows at most one ad.
     */
    var shown: Boolean = false

    //default app id
    public var DEFAULT_APP_ID: String = "PANGLE_APP_ID_PLACEHOLDER"
    //default splash ad id
    public var DEFAULT_SPLASH_AD_ID: String = "PANGLE_SLOT_ID_PLACEHOLDER"
    //app id in use
    var APP_ID: String = DEFAULT_APP_ID
    //splash ad id in use
    var SPLASH_AD_ID: String = DEFAULT_SPLASH_AD_ID
    //ad source name used in statistics
    val AD_SOURCE = "PANGLE"
    /**
     * construct
     */
    public constructor(activity: Activity) {
        this.activity = activity
        // The flag defaults to true, so the first construction only stores false and loads
        // nothing. Constructions that find false initialize the SDK and load.
        if (!SharedPreferencesDataManager.getInstance().getBoolean("key_first_open_for_openad", true)) {
            initSdk()
        } else {
            SharedPreferencesDataManager.getInstance().putBoolean("key_first_open_for_openad", false)
        }
    }

    /**
     * build splash ad config
     */
    private fun buildConfig(): PAGConfig? {
        // Reads APP_ID, so it must run after initSdk has resolved the IDs.
        return PAGConfig.Builder()
            .appId(APP_ID)
            .supportMultiProcess(false)
            .setChildDirected(0)
            .build()
    }

    /**
     * init sdk
     */
    private fun initSdk() {
        // Debuggable builds keep the default IDs.
        if (!AppUtils.isDebuggable(BaseLibApp.getContext())) {
            // 非调试包从 meta-data 读取正式 ID
            APP_ID = AppUtils.getAppMetaDataInt(BaseLibApp.getContext(), AdIdConfig.pangleOpenAppId).toString()
            SPLASH_AD_ID =
                AppUtils.getAppMetaDataInt(BaseLibApp.getContext(), AdIdConfig.pangleOpenSlotId).toString()
        }
        // Only the app ID is validated here; SPLASH_AD_ID is used as it is.
        if (TextUtils.isEmpty(APP_ID) || "0" == APP_ID) {
            Log.e(TAG, "app id not config")
            return
        }
        Log.d(TAG, "APP_ID_SELECT:" + APP_ID + " SLOT_ID_SELECT:" + SPLASH_AD_ID)
        // If the SDK is already initialized, loading starts at once; otherwise it starts from the
        // success callback.
        if (!PAGSdk.isInitSuccess()) {
            PAGSdk.init(
                BaseLibApp.getContext(), buildConfig(),
                object : PAGSdk.PAGInitCallback {
                    override fun success() {
                        LogUtil.d(
                            TAG,
                            "isInit success"
                        )
                        loadAd()
                    }

                    // A failed init is only logged, so no ad is loaded in that case.
                    override fun fail(code: Int, msg: String) {
                        LogUtil.d(
                            TAG,
                            "isInit fail"
                        )
                    }
                })
        } else {
            loadAd()
        }
    }
    /**
     * load splash ad
     */
    private fun loadAd() {
        LogUtil.d(
            TAG,
            "loadOpenAd"
        )

        val openRequest = PAGAppOpenRequest()
        // Load timeout in milliseconds.
        openRequest.timeout = 3500


        PAGAppOpenAd.loadAd(
            SPLASH_AD_ID,
            openRequest,
            object : PAGAppOpenAdLoadListener {
                // A load error is reported and logged but not retried, and openAd is left
                // unchanged.
                override fun onError(code: Int, message: String?) {
                    StatisticsManager.setStatWithInfoForAdSource(
                        "ad_error", null, "MAX",
                        AD_SOURCE, "mobpub_media_open",null
                    );
                    LogUtil.d(
                        TAG,
                        "onError:code" + code + " message:" + message
                    )
                }

                override fun onAdLoaded(ad: PAGAppOpenAd?) {
                    openAd = ad
                    LogUtil.d(
                        TAG,
                        "onSplashAdLoad"
                    )

                    // The ad is auto-shown only while Unity loading is unfinished; otherwise it
                    // stays in openAd until showAd is called.
                    if(!UnityTool.isLoadingFinish){
                        TaskManager.execTaskOnUIThread {
                            showAd()
                        }
                    }
                }
            })

        // The request stat is recorded right after the load is issued, before any callback runs.
        StatisticsManager.setStatWithInfoForAdSource(
            "ad_request", null, "MAX",
            AD_SOURCE, "mobpub_media_open", null
        );
    }

    /**
     * show splash ad
     */
    fun showAd() {
        if (shown) {
            return
        }
        if(openAd != null){
            // shown is set before showing, so a second call made before the ad appears also
            // returns early.
            shown = true
            openAd?.setAdInteractionListener(object :PAGAppOpenAdInteractionListener{
                override fun onAdClicked() {
                    LogUtil.d(
                        TAG,
                        "onAdClicked"
                    )
                    StatisticsManager.setStatWithInfoForAdSource(
                        "ad_click", null, "MAX",
                        AD_SOURCE, "mobpub_media_open", null
                    );


                }

                override fun onAdDismissed() {
                    LogUtil.d(
                        TAG,
                        "onAdDismissed"
                    )
                    StatisticsManager.setStatWithInfoForAdSource(
                        "ad_close", null, "MAX",
                        AD_SOURCE, "mobpub_media_open", "onAdDismissed"
                    );

                    // Dropping the ad here does not clear shown, so this instance will not show
                    // another ad.
                    openAd = null
                }

                override fun onAdShowed() {
                    LogUtil.d(
                        TAG,
                        "onAdShow"
                    )
                    StatisticsManager.setStatWithInfoForAdSource(
                        "ad_show", null, "MAX",
                        AD_SOURCE, "mobpub_media_open", null
                    );
                }
            })
            openAd?.show(activity)
        }
    }

}
