package app.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ActivityResolver {

    /**
     * Follows the ContextWrapper chain down to the Activity; null when the context belongs to no
     * Activity (the application context, a service).
     */
    fun findActivity(context: Context): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}

fun Context.findActivity(): Activity? = ActivityResolver.findActivity(this)
