// Stand-in for the AppLovin MAX SDK (not the real SDK): the control that tests and the example
// set, read when a load or show answers.
package com.applovin.mediation;

public final class MaxFill {
    public static volatile String networkName = "AppLovin Exchange";
    public static volatile double revenue = 0.01;
    public static volatile String networkPlacement = "placement_1";
    /** Not 0: loads fail with this error code. */
    public static volatile int errorCode = 0;
    public static volatile boolean displayFails = false;
    public static volatile boolean grantReward = true;

    private MaxFill() {
    }

    public static void reset() {
        networkName = "AppLovin Exchange";
        revenue = 0.01;
        networkPlacement = "placement_1";
        errorCode = 0;
        displayFails = false;
        grantReward = true;
    }

    /** The answer to a load: an ad, or null with errorCode set. */
    public static MaxAd fill(String adUnitId) {
        return errorCode != 0 ? null : new MaxAd(adUnitId, networkName, revenue, networkPlacement);
    }
}
