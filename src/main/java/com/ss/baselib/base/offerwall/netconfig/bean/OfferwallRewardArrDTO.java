/*
 * The Gson-parsed list of pending offerwall rewards; getRewards may return null.
 */
package com.ss.baselib.base.offerwall.netconfig.bean;

import java.util.List;

public class OfferwallRewardArrDTO {
    private List<OfferwallRewardDTO> rewards;

    public List<OfferwallRewardDTO> getRewards() {
        return rewards;
    }
}
