/*
 * Holds string constants naming three open-ad sources, plus two read-only key strings exposed
 * through getters over private values.
 */
package com.ss.baselib.base.ad.applovin.tool.bigo

object OpenAdExtraKeys {

    const val APPLOVIN_OPEN      = "applovin_open"
    const val APPLOVIN_BIGO_OPEN = "applovin_bigo_open"
    const val ADMOB_OPEN         = "admob_open"

    val entranceKey: String get() = entrance
    val typeKey: String     get() = type

    private val entrance = "entrance"
    private val type     = "type"
}
