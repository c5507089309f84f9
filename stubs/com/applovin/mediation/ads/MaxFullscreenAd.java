// Stand-in for the AppLovin MAX SDK (not the real SDK): what the full-screen formats share.
// A load answers on the main looper after 100 ms as MaxFill says; a shown ad reports displayed,
// then hidden 3 s later.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxFill;

public abstract class MaxFullscreenAd {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final long LOAD_MILLIS = 100;
    static final long SHOW_MILLIS = 3000;

    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd loaded;

    MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MAIN.postDelayed(() -> {
            MaxAd ad = MaxFill.fill(adUnitId);
            if (ad == null) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxFill.errorCode, "no fill"));
            } else {
                loaded = ad;
                listener.onAdLoaded(ad);
            }
        }, LOAD_MILLIS);
    }

    public boolean isReady() {
        return loaded != null;
    }

    /**
     * The placement is ignored in this stub, unlike the AppLovin SDK, which records it with the
     * shown ad's impression.
     */
    public void showAd(String placement) {
        MaxAd ad = loaded;
        loaded = null;
        if (ad == null) {
            return;
        }
        MAIN.post(() -> {
            if (MaxFill.displayFails) {
                listener.onAdDisplayFailed(ad, new MaxError(-23, "display failed"));
                return;
            }
            listener.onAdDisplayed(ad);
            onShown(ad);
            MAIN.postDelayed(() -> listener.onAdHidden(ad), SHOW_MILLIS);
        });
    }

    void onShown(MaxAd ad) {
    }

    MaxAdListener listener() {
        return listener;
    }

    public void destroy() {
        loaded = null;
    }
}
