/*
 * Full-screen host activity for an open ad. start() launches it with a placement and an ad source
 * string. The first onResume hands the show to the Bigo, AppLovin or AdMob helper matching that
 * source and passes itself as the close listener. Every exit path calls
 * OpenAdManager.instance.onOpenAdClosed() before finishing: the close button, a back or home key
 * while no ad is showing, either listener callback, or an unknown source. isShown makes the show
 * dispatch happen only once across repeated resumes.
 */
package com.ss.baselib.base.ad.applovin.tool

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.safedk.android.utils.Logger
import com.ss.baselib.R
import com.ss.baselib.base.ad.applovin.AdIdConfig
import com.ss.baselib.base.ad.applovin.AdmobAdUtil
import com.ss.baselib.base.ad.applovin.ApplovinAdUtil
import com.ss.baselib.base.ad.applovin.tool.bigo.BigoAdUtil
import com.ss.baselib.base.ad.applovin.tool.bigo.OpenAdExtraKeys
import com.ss.baselib.base.ad.applovin.tool.bigo.listener.BigoOpenAdListener
import com.ss.baselib.base.ad.common.adListener.AdCloseListener
import com.ss.baselib.base.ad.openad.OpenAdManager
import com.ss.baselib.base.util.LogUtil
import com.ss.baselib.base.util.TaskManager

class OpenAdActivity : AppCompatActivity(), BigoOpenAdListener, AdCloseListener {


    //set once an ad show has been started
    var isShown = false

    var mCloseView: View? = null

    var mPlacement: String? = ""
    var mAdSource: String? = ""

    companion object {

        @JvmStatic
        fun start(context: Context, placement: String?, adSource: String?) {
            val intent = Intent(context, OpenAdActivity::class.java)
            // NEW_TASK lets a non-activity context start this activity; NO_ANIMATION, together
            // with the overridePendingTransition override, suppresses transitions.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            intent.putExtra(OpenAdExtraKeys.entranceKey, placement)
            intent.putExtra(OpenAdExtraKeys.typeKey, adSource)
            startActivityWithLog(context, intent)
        }

        fun startActivityWithLog(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // A null intent is logged but not started.
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bigo_open)

        mPlacement =  getIntent().getStringExtra(OpenAdExtraKeys.entranceKey)
        mAdSource =  getIntent().getStringExtra(OpenAdExtraKeys.typeKey)

        mCloseView  = findViewById<View>(R.id.close)
        // The close button goes through the same onOpenAdClosed-then-finish path as the listener
        // callbacks.
        mCloseView?.let{it.setOnClickListener {
            OpenAdManager.instance.onOpenAdClosed()
            finish()
        }}
        // The close view is made visible 5000 ms after creation.
        TaskManager.execTaskOnUIThreadDelay({
            mCloseView?.setVisibility(View.VISIBLE)
        }, 5000)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While an ad is showing the key is consumed and the activity stays; otherwise the close
        // is reported, the activity finishes, and the key is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            if (isAdShowing()) {
                return true
            }
            OpenAdManager.instance.onOpenAdClosed()
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Close callback from the Bigo path; it ends the same way as adClose.
     */
    override fun onAdClose() {
        OpenAdManager.instance.onOpenAdClosed()
        LogUtil.d("applovin_bigo_open", "adClose")
        finish()
    }

    /**
     * Close callback from the AdmobAdUtil and ApplovinAdUtil paths; fromAd is not looked at.
     */
    override fun adClose(fromAd : Boolean) {
        OpenAdManager.instance.onOpenAdClosed()
        LogUtil.d("applovin_open", "adClose")
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Hides the navigation bar in sticky immersive mode on every resume, not only the first.
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        )
        if (isShown) return
        // 按广告来源展示开屏广告
        when(mAdSource){
            "applovin_bigo_open" -> {
                LogUtil.d("applovin_bigo_open", "BigoOpenActivity BigoAdUtil showAd")
                BigoAdUtil.showOpenAd(mPlacement, this)
                isShown = true
            }

            "applovin_open" -> {
                LogUtil.d("applovin_open", "BigoOpenActivity ApplovinAdUtil showAd")
                // A null placement falls back to AdIdConfig.hotStart.
                ApplovinAdUtil.getOpenAdTool()?.showAd(mPlacement ?: AdIdConfig.hotStart, this)
                isShown = true
            }

            "admob_open" -> {
                LogUtil.d("admob_open", "BigoOpenActivity ApplovinAdUtil showAd")
                AdmobAdUtil.showAd("open",mPlacement ?: AdIdConfig.hotStart, this)
                isShown = true
            }

            else -> {
                LogUtil.d("applovin_bigo_open", "BigoOpenActivity finish")
                OpenAdManager.instance.onOpenAdClosed()
                finish()
            }
        }
    }

    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        // Always passes 0, 0, whatever animations the caller asks for.
        super.overridePendingTransition(0, 0)
    }

    /**
     * Reports whether the ad for the current source is on screen. A missing tool or an unknown
     * source counts as not showing.
     */
    fun isAdShowing(): Boolean = when(mAdSource){
        "applovin_bigo_open" -> BigoAdUtil.getOpenAdTool()?.isShowing() ?: false
        "applovin_open" -> ApplovinAdUtil.getOpenAdTool()?.isAdShowing() ?: false
        "admob_open" -> AdmobAdUtil.isShowingAd("open")
        else -> false
    }
}
