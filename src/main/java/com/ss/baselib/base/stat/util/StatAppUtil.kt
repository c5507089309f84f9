/*
 * Reads the first-install time from the package info and turns the elapsed milliseconds into days.
 * toDays truncates, so 47 hours counts as 1 day.
 */
package com.ss.baselib.base.stat.util

import com.ss.baselib.BaseLibApp
import java.util.concurrent.TimeUnit

object StatAppUtil {
    /**
     * Whole days since the app was first installed.
     */
    @JvmStatic
    fun getInstallDays(): Int {
        val context = BaseLibApp.getContext()
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - installed).toInt()
    }
}
