// Stand-in for the AppLovin MAX SDK (not the real SDK): the banner view. A load answers after
// 100 ms as MaxFill says; a loaded banner on screen with refresh on pays one impression, and
// refresh loads again every 30 s. A destroyed view loads no more and calls no listener.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxFill;

public class MaxAdView extends FrameLayout {
    static final long REFRESH_MILLIS = 30_000;

    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    private boolean autoRefresh;
    private boolean destroyed;
    private final Runnable refresh = this::loadAd;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setPlacement(String placement) {
    }

    public void loadAd() {
        MaxFullscreenAd.MAIN.postDelayed(() -> {
            if (destroyed) {
                return;
            }
            MaxAd ad = MaxFill.fill(adUnitId);
            if (ad == null) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxFill.errorCode, "no fill"));
                return;
            }
            loaded = ad;
            listener.onAdLoaded(ad);
            payImpression();
        }, MaxFullscreenAd.LOAD_MILLIS);
    }

    private void payImpression() {
        if (loaded != null && autoRefresh && getParent() != null) {
            revenueListener.onAdRevenuePaid(loaded);
            MaxFullscreenAd.MAIN.removeCallbacks(refresh);
            MaxFullscreenAd.MAIN.postDelayed(refresh, REFRESH_MILLIS);
        }
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        payImpression();
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        MaxFullscreenAd.MAIN.removeCallbacks(refresh);
    }

    public void destroy() {
        stopAutoRefresh();
        destroyed = true;
    }
}
