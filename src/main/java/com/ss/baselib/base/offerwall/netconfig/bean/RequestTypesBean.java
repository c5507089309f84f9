/*
 * A request body listing the reward types to fetch. The setter returns this so calls can be
 * chained.
 */
package com.ss.baselib.base.offerwall.netconfig.bean;

import java.util.List;

public class RequestTypesBean {
    private List<String> rewardType;

    public RequestTypesBean setRewardType(List<String> rewardType) {
        this.rewardType = rewardType;
        return this;
    }
}
