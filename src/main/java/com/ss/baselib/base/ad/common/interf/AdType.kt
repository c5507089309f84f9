/*
 * Source-retained annotation for parameters holding an ad format name; its companion lists the six
 * accepted string values, such as inter and open.
 */
package com.ss.baselib.base.ad.common.interf

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class AdType {
    companion object {
        const val INTER = "inter"
        const val REWARD = "reward"
        const val NATIVE = "native"
        const val MRECS = "mrecs"
        const val BANNER = "banner"
        const val OPEN = "open"
    }
}
