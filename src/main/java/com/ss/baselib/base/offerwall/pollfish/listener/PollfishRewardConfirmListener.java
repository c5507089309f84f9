/*
 * One callback reporting whether a reward confirmation succeeded.
 */
package com.ss.baselib.base.offerwall.pollfish.listener;

public interface PollfishRewardConfirmListener {
    void pollfishConfirm(boolean isSuccess);
}
