/*
 * Two callbacks: a close with a success flag and click id, or nothing loaded.
 */
package com.ss.baselib.base.offerwall.pollfish.listener;

public interface PollfishCloseListener {
    void pollfishClose(boolean isSuccess, String clickId);

    void pollfishNoLoaded();
}
