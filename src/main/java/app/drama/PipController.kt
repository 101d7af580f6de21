/*
 * Holds process-wide picture-in-picture state for drama playback and drives entry and exit through
 * the PictureInPicture helpers. Video dimensions stored by updateVideoInfo feed
 * computeAspectRatio, whose result enterPip and prepareEnterPip pass on. prepareEnterPip proceeds
 * only when userEnabled and eligible are both true, and updateInPipMode syncs the flags with the
 * mode the activity reports.
 */
package app.drama

import android.app.Activity
import android.util.Rational
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.common.PictureInPicture
import kotlin.math.abs
import kotlin.math.roundToInt

object PipController {

    /**
     * Volatile so that writes made on one thread are seen on others; the video fields below are
     * not marked this way.
     */
    @Volatile
    var userEnabled: Boolean = false

    @Volatile
    var hasStarted: Boolean = false

    /**
     * Compose snapshot state, so composables that read it recompose when it changes.
     */
    var inPipMode: Boolean by mutableStateOf(false)

    var videoIsPortrait: Boolean = false
    var videoWidth: Int = 0
    var videoHeight: Int = 0

    @Volatile
    var eligible: Boolean = false

    fun enterPip(activity: Activity) {
        if (!PictureInPicture.supportsPip(activity)) return
        PictureInPicture.updateParams(activity, computeAspectRatio())
    }

    /**
     * Ratios within 0.02 of 9:16 or 16:9 use the helper's fixed ratios. Any other ratio is clamped
     * to 0.41841003..2.39 and becomes 10000/height: 1.0 gives 10000/10000, 3.0 clamps to 2.39 and
     * gives 10000/4184, and 0.3 gives 10000/23900.
     */
    fun computeAspectRatio(): Rational {
        val ratio = DramaCatalog.aspectRatio(videoIsPortrait, videoWidth, videoHeight)
        if (abs(ratio - 0.5625f) < 0.02f) {
            return PictureInPicture.getPortraitRatio()
        }
        if (abs(ratio - 1.7777778f) < 0.02f) {
            return PictureInPicture.getLandscapeRatio()
        }
        // Clamp to the picture-in-picture aspect ratio limits.
        val height = (10000 / ratio.coerceIn(0.41841003f, 2.39f)).roundToInt().coerceAtLeast(1)
        return Rational(10000, height)
    }

    fun prepareEnterPip(activity: Activity) {
        if (!userEnabled || !eligible) return
        // The flags are set before redrawWindow, so the redrawn frame already reads inPipMode as
        // true.
        inPipMode = true
        hasStarted = true
        PictureInPicture.redrawWindow(activity)
        // The flags are rolled back only when the entry call returns false and the activity is not
        // already in picture-in-picture.
        if (!PictureInPicture.enterPip(activity, false, computeAspectRatio(), false) &&
            !activity.isInPictureInPictureMode
        ) {
            // Entering failed: reset the state and redraw the window.
            hasStarted = false
            inPipMode = false
            activity.window?.decorView?.invalidate()
        }
    }

    fun updateInPipMode(activity: Activity, inPip: Boolean) {
        hasStarted = inPip
        inPipMode = inPip
        PictureInPicture.restoreOrientation(activity, inPip)
    }

    fun updateUserEnabled(activity: Activity, enabled: Boolean) {
        // On a device without support, both flags are forced false whatever value was requested.
        if (!PictureInPicture.supportsPip(activity)) {
            userEnabled = false
            inPipMode = false
            return
        }
        userEnabled = enabled
        if (!enabled) {
            PictureInPicture.setAutoEnter(activity, false)
            // An active picture-in-picture window is exited only when the app op check also
            // passes.
            if (activity.isInPictureInPictureMode && PictureInPicture.isAppOpAllowed(activity)) {
                PictureInPicture.exitPip(activity)
            }
            return
        }
        PictureInPicture.setAutoEnter(activity, false)
        // Enabling turns auto-enter off and only pushes the current aspect ratio; it does not
        // enter picture-in-picture.
        enterPip(activity)
    }

    /** Called when the user leaves the app: enters picture-in-picture if enabled and eligible. */
    fun enterPipIfAllowed(activity: Activity) = prepareEnterPip(activity)

    fun isEnabled(): Boolean = userEnabled

    fun setEnabled(activity: Activity, enabled: Boolean) = updateUserEnabled(activity, enabled)

    fun updateVideoInfo(isPortrait: Boolean, width: Int, height: Int) {
        videoIsPortrait = isPortrait
        videoWidth = width
        videoHeight = height
    }
}
