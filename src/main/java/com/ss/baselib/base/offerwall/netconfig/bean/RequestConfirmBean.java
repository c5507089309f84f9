/*
 * A request body naming one reward by type and id. Gson serialises its private fields.
 */
package com.ss.baselib.base.offerwall.netconfig.bean;

public class RequestConfirmBean {
    private final String rewardType;
    private final String rewardId;

    public RequestConfirmBean(String rewardType, String rewardId) {
        this.rewardType = rewardType;
        this.rewardId = rewardId;
    }
}
