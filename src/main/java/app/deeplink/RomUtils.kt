package app.deeplink

import android.os.Build

/** ROM family of the device: "EMUI", "MIUI", "FLYME", or "" when none of them is recognised. */
object RomUtils {
    fun getRomType(): String = when {
        !systemProperty("ro.build.version.emui").isNullOrEmpty() -> "EMUI"
        !systemProperty("ro.miui.ui.version.name").isNullOrEmpty() -> "MIUI"
        Build.DISPLAY.orEmpty().contains("flyme", ignoreCase = true) -> "FLYME"
        else -> ""
    }

    // android.os.SystemProperties is hidden, so it is reached by reflection; a failure reads as unset.
    private fun systemProperty(key: String): String? = runCatching {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, key) as? String
    }.getOrNull()
}
