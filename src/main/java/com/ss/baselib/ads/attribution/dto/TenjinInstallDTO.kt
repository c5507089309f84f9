/*
 * A mutable holder for one install's attribution fields, each nullable and null by default.
 */
package com.ss.baselib.ads.attribution.dto

data class TenjinInstallDTO(
    var adNetwork: String? = null,
    var campaignName: String? = null,
    var campaignId: String? = null,
    var siteId: String? = null,
    var advertisingId: String? = null
)
