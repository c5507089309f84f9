/*
 * Builds a parameter Bundle for each event and hands it to FirebaseStatLogger. The six-argument
 * setStatWithInfo delegates with no revenue, while the two-argument form sends only an "info"
 * parameter.
 */
package com.ss.baselib.base.stat

import android.os.Bundle
import com.ss.baselib.base.firebase.FirebaseStatLogger

/**
 * Each call becomes one analytics event: the event name with its values as parameters.
 */
object StatisticsManager {

    /**
     * JvmOverloads also generates a Java overload without the revenue argument.
     */
    @JvmStatic
    @JvmOverloads
    fun setStatWithInfoForAdSource(
        event: String, entrance: String?, source: String?, unitId: String?,
        placement: String?, extra: String?, revenue: Double? = null
    ) {
        val params = Bundle()
        params.putString("entrance", entrance)
        params.putString("source", source)
        params.putString("unit_id", unitId)
        params.putString("placement", placement)
        params.putString("extra", extra)
        // The revenue key is added only when revenue is non-null, so events without revenue carry
        // no revenue parameter at all rather than 0.
        revenue?.let { params.putDouble("revenue", it) }
        FirebaseStatLogger.logEvent(event, params)
    }

    @JvmStatic
    fun setStatWithInfo(event: String, entrance: String?, source: String?, unitId: String?, placement: String?, extra: String?) =
        setStatWithInfoForAdSource(event, entrance, source, unitId, placement, extra)

    @JvmStatic
    fun setStatWithInfo(event: String, info: String?) {
        val params = Bundle()
        params.putString("info", info)
        FirebaseStatLogger.logEvent(event, params)
    }
}
