/*
 * Source-retained annotation for parameters or types that carry an ad platform name, with the
 * accepted string values kept in its companion.
 */
package com.ss.baselib.base.ad.common.interf

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
annotation class AdPlatform {
    companion object {
        const val BIGO = "bigo"
        const val APPLOVIN = "applovin"
        const val ADMOB = "admob"
        const val DEFAULT = "default"
    }
}
