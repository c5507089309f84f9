// Stand-in for the AppLovin MAX SDK (not the real SDK): the rewarded ad; a shown one grants its
// reward before it hides unless MaxFill.grantReward is false.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxFill;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends MaxFullscreenAd {
    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public static void updateActivity(Activity activity) {
    }

    @Override
    void onShown(MaxAd ad) {
        MaxRewardedAdListener listener = (MaxRewardedAdListener) listener();
        listener.onRewardedVideoStarted(ad);
        listener.onRewardedVideoCompleted(ad);
        if (MaxFill.grantReward) {
            listener.onUserRewarded(ad, new MaxReward(1));
        }
    }
}
