/*
 * One offerwall reward as Gson parses it: type, id and value. BigDecimal keeps amounts such as 1.5
 * exact, and the value is null when the JSON omits it.
 */
package com.ss.baselib.base.offerwall.netconfig.bean;

import java.math.BigDecimal;

public class OfferwallRewardDTO {
    private String rewardType;
    private String rewardId;
    private BigDecimal rewardValue;

    public OfferwallRewardDTO(String rewardType, String rewardId, BigDecimal rewardValue) {
        this.rewardType = rewardType;
        this.rewardId = rewardId;
        this.rewardValue = rewardValue;
    }

    public String getRewardType() {
        return rewardType;
    }

    public String getRewardId() {
        return rewardId;
    }

    public BigDecimal getRewardValue() {
        return rewardValue;
    }
}
