/*
 * Shows a short message as a view added on top of an activity's decor view, falling back to a
 * system Toast when there is no activity or the decor is not a FrameLayout. Every call is moved to
 * the main thread. Each show first removes the earlier tagged views from the last activity used
 * and cancels the pending dismissal. It then adds a new view and schedules its removal after the
 * duration, clamped to 0.8–10 seconds. activityRef and pendingDismiss hold the state of that
 * single overlay.
 */
package app.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.fendetra.view.R
import java.lang.ref.WeakReference

@SuppressLint("StaticFieldLeak")
object Toaster {
    sealed class ToastPosition {
        data object Center : ToastPosition()
    }

    fun showOnMainThread(
        context: Context,
        msg: String,
        duration: Long = 2000L,
        position: ToastPosition = defaultPosition,
    ) {
        val r = Runnable { showInternal(context, msg, duration, position) }
        // Runs inline on the main thread so the toast appears immediately; other threads post to
        // the main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run() else handler.post(r)
    }

    fun show(context: Context, msg: String) = showOnMainThread(context, msg)

    @Volatile
    var defaultPosition: ToastPosition = ToastPosition.Center

    /**
     * Cancels the pending dismissal and removes every tagged child of the last activity's decor.
     * It iterates backward so removals don't shift the indices still to visit.
     */
    private fun removeAllToasts() {
        pendingDismiss?.let { handler.removeCallbacks(it) }
        pendingDismiss = null
        val activity = activityRef?.get()
        activityRef = null
        if (activity != null) {
            val decor = activity.window?.decorView
            if (decor is ViewGroup) {
                for (i in decor.childCount - 1 downTo 0) {
                    val child = decor.getChildAt(i)
                    if (child.getTag(R.id.a) == true) {
                        decor.removeViewAt(i)
                    }
                }
            }
        }
    }

    private fun removeView(activity: Activity, toast: View) {
        // The identity check makes a stale dismissal do nothing once another toast has taken over
        // activityRef. Removal errors are swallowed.
        if (activityRef?.get() === activity) {
            activityRef = null
            try { (toast.parent as? ViewGroup)?.removeView(toast) } catch (_: Exception) {}
        }
    }

    @SuppressLint("InflateParams")
    private fun createToastView(activity: Activity, msg: String): TextView {
        val inflater = LayoutInflater.from(activity)
        val tv = inflater.inflate(R.layout.a, null, false) as TextView
        tv.text = msg
        return tv
    }

    private fun createLayoutParams(
        layout: FrameLayout,
        position: ToastPosition,
    ): FrameLayout.LayoutParams {
        val context = layout.context
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        )
        val insets = ViewCompat.getRootWindowInsets(layout)
            ?.getInsets(WindowInsetsCompat.Type.navigationBars())
        val statusBarInsets = ViewCompat.getRootWindowInsets(layout)
            ?.getInsets(WindowInsetsCompat.Type.statusBars())
        lp.gravity = when (position) {
            ToastPosition.Center -> Gravity.CENTER
        }
        return lp
    }

    private fun showInternal(
        context: Context,
        msg: String,
        duration: Long,
        position: ToastPosition,
    ) {
        // An activity found from the given context is preferred, then the tracked foreground
        // activity.
        val activity = ActivityResolver.findActivity(context)
            ?: ActivityTracker.getCurrentActivity()
        // For example, the default 2000 stays 2000, 300 becomes 800 and 60000 becomes 10000.
        val safeDuration = duration.coerceIn(800L, 10000L)

        if (activity == null) {
            showSystemToast(context.applicationContext, msg, safeDuration)
            return
        }
        val layout = activity.window.decorView as? FrameLayout
        if (layout == null) {
            showSystemToast(context.applicationContext, msg, safeDuration)
            return
        }
        removeAllToasts()
        val toast = createToastView(activity, msg)
        // The tag marks the view so removeAllToasts can find it among the decor's children.
        toast.setTag(R.id.a, true)
        layout.addView(toast, createLayoutParams(layout, position))
        activityRef = WeakReference(activity)
        val dismiss = Runnable {
            pendingDismiss = null
            removeView(activity, toast)
        }
        pendingDismiss = dismiss
        handler.postDelayed(dismiss, safeDuration)
    }

    private fun showSystemToast(context: Context, msg: String, duration: Long) {
        val toast = Toast.makeText(context, msg, Toast.LENGTH_LONG)
        toast.show()
        // LENGTH_LONG is requested and the toast is cancelled after the clamped duration, so a
        // shorter duration ends it early.
        handler.postDelayed({ toast.cancel() }, duration.coerceIn(800L, 10000L))
    }

    @Volatile
    private var activityRef: WeakReference<Activity>? = null
    @Volatile
    private var pendingDismiss: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())
}
