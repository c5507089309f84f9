package com.ss.baselib.base.unity

object UnityTool {
    /**
     * Set by the Unity game when its loading ends.
     */
    @JvmStatic
    var isLoadingFinish = false
}
