/*
 * The result of confirming one reward, together with the reward the server answered with.
 */
package com.ss.baselib.base.offerwall.netconfig.listener;

import com.ss.baselib.base.offerwall.netconfig.bean.OfferwallRewardDTO;

public interface ConfirmOfferwallRewardIdListener {
    void onResult(boolean isSuccess, OfferwallRewardDTO offerwallRewardDTO);
}
