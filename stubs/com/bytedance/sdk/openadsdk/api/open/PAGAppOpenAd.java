// Stand-in for the Pangle SDK (not the real SDK): the open ad. A load answers on the main looper
// after 100 ms, an ad or, with nextErrorCode set (the control), that error; a shown ad reports
// showed, then dismissed 3 s later.
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PAGAppOpenAd {
    public static volatile int nextErrorCode = 0;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PAGAppOpenAdInteractionListener listener;

    public static void loadAd(String slotId, PAGAppOpenRequest request, PAGAppOpenAdLoadListener listener) {
        Log.d("PAGAppOpenAd", "loadAd slot=" + slotId + " timeout=" + request.getTimeout());
        MAIN.postDelayed(() -> {
            int code = nextErrorCode;
            if (code != 0) {
                listener.onError(code, "no fill");
            } else {
                listener.onAdLoaded(new PAGAppOpenAd());
            }
        }, 100);
    }

    public void setAdInteractionListener(PAGAppOpenAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        MAIN.post(() -> listener.onAdShowed());
        MAIN.postDelayed(() -> listener.onAdDismissed(), 3000);
    }
}
