/*
 * Brings the main activity to the front from push handling, using clear-top and single-top so an
 * existing instance is reused instead of a new one being stacked. The IfAbsent variant does
 * nothing while one is already active.
 */
package push

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.fendetra.view.MainActivity

object MainActivityStarter {
    fun startMainActivity(context: Context) {
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Starting an activity from a non-Activity context requires a new task.
            if (context !is Activity) flags = flags or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    fun startMainActivityIfAbsent(context: Context) {
        if (MainActivity.isAnyActive()) return
        val app = context.applicationContext
        Intent(app, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }.also { app.startActivity(it) }
    }
}
