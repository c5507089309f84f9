/*
 * Answers app-level questions: the application object, whether the build is debuggable, manifest
 * meta-data values with fallback defaults, and which activity to present over. Each meta-data
 * getter fetches the bundle again through metaData, so a change to the package's meta-data shows
 * on the next call.
 */
package com.ss.baselib.base.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import com.ss.baselib.BaseLibApp
import com.unity3d.player.UnityPlayer

object AppUtils {

    /**
     * The `as` cast throws ClassCastException if the stored context is not an Application.
     */
    @JvmStatic
    fun getApp(): Application = BaseLibApp.getContext() as Application

    /**
     * Only the FLAG_DEBUGGABLE bit is tested; other set flag bits are masked out.
     */
    @JvmStatic
    fun isDebuggable(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /**
     * The app's manifest meta-data; a missing key reads as "" / 0 / false.
     */
    private fun metaData(context: Context): Bundle? = try {
        // Without GET_META_DATA the returned ApplicationInfo carries no meta-data bundle.
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    } catch (e: PackageManager.NameNotFoundException) {
        // An unknown package yields null, so every getter falls back to its default.
        null
    }

    /**
     * get plus toString also reads int or boolean entries, as their text.
     */
    @JvmStatic
    fun getAppMetaDataString(context: Context, key: String): String = metaData(context)?.get(key)?.toString() ?: ""

    /**
     * Bundle.getInt returns the default 0 for a missing key, and also when the entry is not an
     * Int.
     */
    @JvmStatic
    fun getAppMetaDataInt(context: Context, key: String): Int = metaData(context)?.getInt(key, 0) ?: 0

    @JvmStatic
    fun getAppMetaDataBoolean(context: Context, key: String): Boolean = metaData(context)?.getBoolean(key, false) ?: false

    /**
     * The activity to show over: Unity's current activity for calls from the game, else the one on top.
     */
    @JvmStatic
    fun getWeakActivity(fromUnity: Boolean): Activity? =
        if (fromUnity) UnityPlayer.currentActivity else BaseLibApp.getTopActivity()
}
