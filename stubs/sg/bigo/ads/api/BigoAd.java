// Stand-in for the Bigo Ads SDK (not the real SDK): a full-screen ad (splash, interstitial or
// rewarded). A load answers on the main looper after 100 ms as the control says: a fill at
// nextPrice, or nextErrorCode when not 0. A shown ad reports its impression, then closed 3 s
// later. The auction result it is told is kept, as the SDK would send it on.
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class BigoAd {
    public static volatile double nextPrice = 0.5;
    public static volatile int nextErrorCode = 0;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final double bidPrice;
    private InteractionListener listener;
    private String auctionResult = "";

    public interface LoadListener {
        void onAdLoaded(BigoAd ad);

        void onError(int code, String message);
    }

    public interface InteractionListener {
        void onAdImpression();

        void onAdClicked();

        void onAdClosed();
    }

    private BigoAd(double bidPrice) {
        this.bidPrice = bidPrice;
    }

    public static void load(String slotId, LoadListener listener) {
        MAIN.postDelayed(() -> {
            int code = nextErrorCode;
            if (code != 0) {
                listener.onError(code, "no fill");
            } else {
                listener.onAdLoaded(new BigoAd(nextPrice));
            }
        }, 100);
    }

    public double getBidPrice() {
        return bidPrice;
    }

    public void notifyWin(double secondPrice) {
        auctionResult = "win:" + secondPrice;
        Log.d("BigoAd", "notifyWin " + secondPrice);
    }

    public void notifyLoss(double firstPrice) {
        auctionResult = "loss:" + firstPrice;
        Log.d("BigoAd", "notifyLoss " + firstPrice);
    }

    public String getAuctionResult() {
        return auctionResult;
    }

    public void setAdInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    public void show() {
        MAIN.post(() -> listener.onAdImpression());
        MAIN.postDelayed(() -> listener.onAdClosed(), 3000);
    }

    public void destroy() {
    }
}
