/*
 * The result of fetching pending rewards, together with the parsed reward list.
 */
package com.ss.baselib.base.offerwall.netconfig.listener;

import com.ss.baselib.base.offerwall.netconfig.bean.OfferwallRewardArrDTO;

public interface GetOfferwallRewardIdListener {
    void onResult(boolean isSuccess, OfferwallRewardArrDTO offerwallRewardArrDTO);
}
