// Stand-in for the AppLovin MAX SDK (not the real SDK): a loaded ad's facts.
package com.applovin.mediation;

/**
 * A plain class here; in the AppLovin SDK, MaxAd is an interface.
 */
public class MaxAd {
    private final String adUnitId;
    private final String networkName;
    private final double revenue;
    private final String networkPlacement;

    public MaxAd(String adUnitId, String networkName, double revenue, String networkPlacement) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.revenue = revenue;
        this.networkPlacement = networkPlacement;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    @Override
    public String toString() {
        return "MaxAd{" + adUnitId + ", " + networkName + ", " + revenue + ", " + networkPlacement + "}";
    }
}
