package app.error

import android.os.Build
import app.platform.ThrowableSupport

/**
 * On **Android API 19+** attaches failures to the main throwable via
 * [Throwable.addSuppressed]; otherwise falls back to the base implementation.
 */
abstract class ThrowableSuppressor : ThrowableSupport() {

    private fun isSdkAtLeast(sdk: Int): Boolean {
        // An unknown SDK level counts as new enough, so any JVM where the reflective lookup fails
        // calls Throwable.addSuppressed directly.
        val current = SdkVersion.sdkInt ?: return true
        return current >= sdk
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            @Suppress("NewApi") // Guarded by [isSdkAtLeast].
            cause.addSuppressed(exception)
            return
        }
        super.addSuppressed(cause, exception)
    }

    /**
     * Follows the same SDK rule as addSuppressed, so reading matches how failures were attached.
     */
    override fun getSuppressed(exception: Throwable): List<Throwable> {
        if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            @Suppress("NewApi") // Guarded by [isSdkAtLeast].
            return exception.suppressed.asList()
        }
        return super.getSuppressed(exception)
    }

    /** Read reflectively because [android.os.Build] only exists on Android; null where it is unavailable. */
    object SdkVersion {
        @JvmField
        val sdkInt: Int? = run {
            val code = try {
                val build = Class.forName("android.os.Build\$VERSION")
                val field = build.getField("SDK_INT")
                field.get(null) as? Int
            } catch (_: Throwable) {
                null
            }
            // Zero or negative values are treated like a failed lookup and become null.
            code?.takeIf { it > 0 }
        }
    }
}
