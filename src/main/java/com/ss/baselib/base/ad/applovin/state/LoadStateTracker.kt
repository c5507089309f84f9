/*
 * Keeps loading and showing flags for an ad, each with the time it was last started. isLoading and
 * isShowing clear a flag on read once its start time is older than loadTimeout (default 120000 ms)
 * or showTimeout (180000 ms). The Flag properties read and write the raw flags with no timeout
 * check.
 */
package com.ss.baselib.base.ad.applovin.state

import com.ss.baselib.base.util.LogUtil

class LoadStateTracker @JvmOverloads constructor(
    var tag: String,
    var loadTimeout: Long = 120_000L // 2min
) {

    var showTimeout: Long = 180_000L

    var loadStartTime: Long = 0L

    var showStartTime: Long = 0L

    private var loading: Boolean = false
    val isLoading: Boolean
        get() {
            // abs also catches a clock moved backwards. Example: loading started at t=1000 and
            // read at t=122001 gives 121001 > 120000, so loading is cleared and false is returned.
            if (Math.abs(System.currentTimeMillis() - loadStartTime) > loadTimeout) {
                LogUtil.e(tag, "getIsLoading timeout reset isLoading")
                loading = false
            }
            return loading
        }

    private var showing: Boolean = false
    val isShowing: Boolean
        get() {
            if (Math.abs(System.currentTimeMillis() - showStartTime) > showTimeout) {
                LogUtil.e(tag, "getIsLoading timeout reset isLoading")
                showing = false
            }
            return showing
        }

    //原始状态，不做超时检查
    var isLoadingFlag: Boolean
        get() {
            return loading
        }
        set(value) {
            loading = value
        }
    var isShowingFlag: Boolean
        get() {
            return showing
        }
        set(value) {
            showing = value
        }


    fun reset() {
        LogUtil.d(tag, "resetLoadShow")
        loading = false
        showing = false
    }

    /**
     * Passing false clears the flag without touching loadStartTime.
     */
    fun startLoading(loadingVar: Boolean) {
        loading = loadingVar
        if (loading) {
            loadStartTime = System.currentTimeMillis()
        }
    }

    fun startShowing(showingVar: Boolean) {
        showing = showingVar
        if (showing) {
            showStartTime = System.currentTimeMillis()
        }
    }
}
