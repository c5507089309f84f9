// Stand-in for Google Mobile Ads (not the real SDK): the app-open ad. A load answers on the main
// looper after 100 ms, an ad or, with nextErrorCode set (the control), that error; a shown ad
// reports shown, then dismissed 3 s later, or a failure without an activity.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppOpenAd {
    public static volatile int nextErrorCode = 0;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FullScreenContentCallback callback;

    public interface LoadCallback {
        void onAdLoaded(AppOpenAd ad);

        void onAdFailedToLoad(int code);
    }

    public interface FullScreenContentCallback {
        void onAdShowedFullScreenContent();

        void onAdDismissedFullScreenContent();

        void onAdFailedToShowFullScreenContent(int code);
    }

    public static void load(Context context, String adUnitId, LoadCallback callback) {
        MAIN.postDelayed(() -> {
            int code = nextErrorCode;
            if (code != 0) {
                callback.onAdFailedToLoad(code);
            } else {
                callback.onAdLoaded(new AppOpenAd());
            }
        }, 100);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (activity == null) {
            MAIN.post(() -> callback.onAdFailedToShowFullScreenContent(1));
            return;
        }
        MAIN.post(callback::onAdShowedFullScreenContent);
        MAIN.postDelayed(callback::onAdDismissedFullScreenContent, 3000);
    }
}
