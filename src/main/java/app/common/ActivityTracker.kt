/*
 * Tracks the most recently resumed activity through a weak reference, so other code can reach the
 * foreground activity without keeping it in memory. register must run once on the Application
 * before anything is tracked. getCurrentActivity drops the reference when the activity is
 * finishing, destroyed or already collected.
 */
package app.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

object ActivityTracker {

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(LifecycleCallbacks())
    }

    fun getCurrentActivity(): Activity? {
        val activity = activityRef?.get()
        if (activity != null && activity.isAlive()) return activity
        activityRef = null
        return null
    }

    private fun Activity.isAlive(): Boolean {
        if (isFinishing) return false
        return !isDestroyed
    }

    private class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

        override fun onActivityStarted(activity: Activity) = Unit

        override fun onActivityResumed(activity: Activity) {
            if (!activity.isAlive()) return
            activityRef = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) = Unit

        override fun onActivityStopped(activity: Activity) = Unit

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityDestroyed(activity: Activity) {
            // The identity check keeps a newer resumed activity from being cleared when an older
            // one is destroyed afterward.
            if (activityRef?.get() === activity) {
                activityRef = null
            }
        }
    }

    private var activityRef: WeakReference<Activity>? = null
}
