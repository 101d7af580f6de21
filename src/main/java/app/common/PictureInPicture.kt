/*
 * Controls picture-in-picture for an activity: it checks device support and the system app op,
 * builds params, enters and leaves the mode, and puts the screen orientation back afterward. All
 * calls share state here. enterPip saves the requested orientation, unlocks it and sets
 * orientationLocked for restoreOrientation to undo. autoEnter is re-sent by every updateParams,
 * and the entering flag keeps enterPip calls from overlapping.
 */
package app.common

import android.app.Activity
import android.app.AppOpsManager
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Process
import android.util.Log
import android.util.Rational
import android.view.View
import java.util.concurrent.atomic.AtomicBoolean

object PictureInPicture {

    /**
     * The default ratio follows the activity's orientation at call time. Seamless resize is always
     * requested, and rejections from the system are only logged.
     */
    fun updateParams(activity: Activity, aspectRatio: Rational = getAspectRatio(activity)) {
        if (!supportsPip(activity) || activity.isFinishing || activity.isDestroyed) return
        try {
            activity.setPictureInPictureParams(buildParams(activity, aspectRatio, autoEnter, true))
        } catch (e: IllegalStateException) {
            Log.w(TAG, "setPictureInPictureParams failed", e)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "setPictureInPictureParams failed: bad aspect ratio", e)
        }
    }

    fun getAspectRatio(activity: Activity): Rational {
        val isLandscape = activity.resources.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE
        return if (isLandscape) landscapeRatio else portraitRatio
    }

    private fun buildParams(
        activity: Activity,
        aspectRatio: Rational,
        autoEnterEnabled: Boolean,
        seamlessResizeEnabled: Boolean,
    ): PictureInPictureParams {
        val builder = PictureInPictureParams.Builder()
            .setAspectRatio(aspectRatio)
        // The auto-enter and seamless resize setters exist only from API 31, so older versions get
        // the aspect ratio alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setAutoEnterEnabled(autoEnterEnabled)
            builder.setSeamlessResizeEnabled(seamlessResizeEnabled)
        }
        return builder.build()
    }

    /**
     * Returns whether the activity ends up in picture-in-picture, not merely whether this call
     * entered it.
     */
    fun enterPip(
        activity: Activity,
        autoEnterEnabled: Boolean,
        aspectRatio: Rational,
        seamlessResizeEnabled: Boolean,
    ): Boolean {
        // Returning the current mode state means a call made while already in picture-in-picture
        // reports true.
        if (!supportsPip(activity) || !isAppOpAllowed(activity) || activity.isInPictureInPictureMode) {
            return activity.isInPictureInPictureMode
        }
        if (activity.isFinishing || activity.isDestroyed) return false
        // Only one caller passes at a time. A concurrent caller gets the current state, and the
        // finally block clears the flag.
        if (!entering.compareAndSet(false, true)) return activity.isInPictureInPictureMode
        // An unspecified request is not saved, so originalOrientation keeps its previous value,
        // which is initially portrait.
        activity.requestedOrientation.takeIf { it != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED }
            ?.let { originalOrientation = it }
        // Marks that the orientation was overridden here, so restoreOrientation knows to put it
        // back.
        orientationLocked = true
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        autoEnter = autoEnterEnabled
        return try {
            val params = buildParams(
                activity,
                aspectRatio,
                autoEnterEnabled,
                seamlessResizeEnabled,
            )
            activity.setPictureInPictureParams(params)
            val entered = activity.enterPictureInPictureMode(params)
            // When the system refuses and the activity is not in the mode, the override is undone
            // at once.
            if (!entered && !activity.isInPictureInPictureMode) {
                orientationLocked = false
                activity.requestedOrientation = originalOrientation
            }
            entered || activity.isInPictureInPictureMode
        } catch (e: IllegalStateException) {
            Log.w(TAG, "enter failed", e)
            if (!activity.isInPictureInPictureMode) {
                orientationLocked = false
                activity.requestedOrientation = originalOrientation
            }
            false
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "enter failed: bad aspect ratio", e)
            // Unlike the IllegalStateException branch, this restores the orientation without
            // checking the mode.
            orientationLocked = false
            activity.requestedOrientation = originalOrientation
            false
        } finally {
            entering.set(false)
        }
    }

    fun exitPip(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return
        if (!supportsPip(activity)) return
        // Auto-enter is turned off first, so the activity is not put back into the mode
        // automatically.
        setAutoEnter(activity, false)
        if (activity.isInPictureInPictureMode) {
            // Starting its own class with REORDER_TO_FRONT brings the existing instance forward
            // instead of creating a new one.
            activity.startActivity(
                Intent(activity, activity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
            )
            return
        }
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun getLandscapeRatio() = landscapeRatio

    fun getPortraitRatio() = portraitRatio

    fun supportsPip(context: Context) =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

    fun isAppOpAllowed(context: Context): Boolean {
        if (!supportsPip(context)) return false
        // The op counts as allowed when there is no AppOpsManager or the check throws a runtime
        // exception; MODE_DEFAULT also counts as allowed.
        val appOps = context.getSystemService(AppOpsManager::class.java) ?: return true
        return try {
            val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                appOps.unsafeCheckOpNoThrow(
                    AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                    Process.myUid(),
                    context.packageName,
                )
            } else {
                @Suppress("DEPRECATION")
                appOps.checkOpNoThrow(
                    AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                    Process.myUid(),
                    context.packageName,
                )
            }
            mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_DEFAULT
        } catch (e: RuntimeException) {
            Log.w(TAG, "check picture-in-picture app op failed", e)
            true
        }
    }

    /**
     * Skipped while entering the mode. An override from enterPip is undone with the saved value,
     * or with portrait if that value is unspecified. Otherwise an unspecified request becomes
     * portrait and any other request is kept.
     */
    fun restoreOrientation(activity: Activity, enteringPip: Boolean) {
        if (enteringPip || activity.isFinishing || activity.isDestroyed) return
        val restoreOrientation = when {
            orientationLocked -> {
                orientationLocked = false
                originalOrientation.takeIf { it != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED }
                    ?: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ->
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else -> return
        }
        activity.requestedOrientation = restoreOrientation
    }

    /**
     * Invalidates the decor view, then calls the hidden ViewRootImpl.doTraversal through
     * reflection to run a traversal right away. If reflection fails, only the invalidate remains.
     */
    fun redrawWindow(activity: Activity) {
        val decorView = activity.window?.decorView ?: return
        decorView.invalidate()
        try {
            val getViewRootImplMethod = View::class.java.getDeclaredMethod("getViewRootImpl")
            getViewRootImplMethod.isAccessible = true
            val viewRootImpl = getViewRootImplMethod.invoke(decorView)
            viewRootImpl?.let { viewRootImplInstance ->
                val doTraversalMethod = viewRootImplInstance.javaClass
                    .getDeclaredMethod("doTraversal")
                doTraversalMethod.isAccessible = true
                doTraversalMethod.invoke(viewRootImplInstance)
            }
        } catch (e: Exception) {
            Log.w(TAG, "redraw before picture-in-picture failed", e)
        }
    }

    /**
     * Stores the choice before updateParams reads it, so later updateParams calls keep sending it.
     */
    fun setAutoEnter(activity: Activity, enabled: Boolean) {
        autoEnter = enabled
        updateParams(activity)
    }

    /**
     * If the op is not allowed, this calls AppOpsManager.setMode through reflection and checks
     * again. A missing or inaccessible method, or any runtime error, gives false.
     */
    fun ensurePipPermission(context: Context): Boolean {
        if (isAppOpAllowed(context)) return true
        val appOps = context.getSystemService(AppOpsManager::class.java) ?: return false
        return try {
            val setMode = AppOpsManager::class.java.getMethod(
                "setMode",
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
            )
            setMode.invoke(
                appOps,
                AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                Process.myUid(),
                context.packageName,
                AppOpsManager.MODE_ALLOWED,
            )
            isAppOpAllowed(context)
        } catch (e: ReflectiveOperationException) {
            Log.i(TAG, "picture-in-picture system setting cannot be changed by the app")
            false
        } catch (e: RuntimeException) {
            Log.w(TAG, "enable picture-in-picture system setting failed", e)
            false
        }
    }

    @Volatile
    private var autoEnter = false
    @Volatile
    private var orientationLocked = false

    /**
     * These are the defaults used by getAspectRatio: 9:16 in portrait, 16:9 in landscape.
     */
    private val portraitRatio = Rational(9, 16)
    private val landscapeRatio = Rational(16, 9)

    private val entering = AtomicBoolean(false)
    /**
     * Starts as portrait and is overwritten only by a specified orientation in enterPip.
     */
    @Volatile
    private var originalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    private const val TAG = "PictureInPicture"
}
