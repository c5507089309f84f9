/*
 * The library's Application keeps itself in a companion field for getContext. Through activity
 * lifecycle callbacks, it also holds a weak reference to the activity last created or resumed. The
 * weak reference lets a finished activity be collected, and getTopActivity then returns null.
 */
package com.ss.baselib

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * The library's Application: keeps itself for getContext() and tracks the activity on top.
 */
open class BaseLibApp : Application() {

    companion object {
        /**
         * This is lateinit, so getContext throws UninitializedPropertyAccessException if it is
         * called before onCreate has run.
         */
        private lateinit var instance: BaseLibApp

        private var topActivity: WeakReference<Activity>? = null

        @JvmStatic
        fun getContext(): Context = instance

        @JvmStatic
        fun getTopActivity(): Activity? = topActivity?.get()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                topActivity = WeakReference(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                topActivity = WeakReference(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                // The reference is cleared only when the destroyed activity is the one held, so
                // destroying a background activity keeps the current top.
                if (topActivity?.get() === activity) topActivity = null
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }
}
