/*
 * Holds listeners and runs each one on notifyUpdated. The copy-on-write list lets listeners be
 * added while a notification is running.
 */
package com.ss.baselib.attribution

import java.util.concurrent.CopyOnWriteArrayList

object AttributionNotifier {
    private val listeners = CopyOnWriteArrayList<Runnable>()

    @JvmStatic
    fun addListener(listener: Runnable) {
        listeners.add(listener)
    }

    fun notifyUpdated() {
        listeners.forEach { it.run() }
    }
}
