/*
 * Runs work either on the main thread, through a Handler on the main looper, or on a shared
 * scheduled pool.
 */
package com.ss.baselib.base.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

object TaskManager {
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * The pool has two threads, so at most two pooled tasks run at once and later ones wait.
     */
    private val pool = Executors.newScheduledThreadPool(2)

    @JvmStatic
    fun execTaskOnUIThread(task: Runnable) {
        uiHandler.post(task)
    }

    @JvmStatic
    fun execTaskOnUIThreadDelay(task: Runnable, delayMillis: Long) {
        uiHandler.postDelayed(task, delayMillis)
    }

    /**
     * Returns the future so a caller can cancel the task before its delay, given in milliseconds,
     * runs out.
     */
    @JvmStatic
    fun execThreadPoolTaskDelay(task: Runnable, delayMillis: Long): ScheduledFuture<*> =
        pool.schedule(task, delayMillis, TimeUnit.MILLISECONDS)
}
