/*
 * Names the ROM by probing three system properties in turn: the EMUI check wins over MIUI, and
 * MIUI over Flyme.
 */
package app.deeplink

import java.util.Locale

/**
 * ROM 类型判断：按系统属性识别 EMUI、MIUI、Flyme，MarketUtils 在厂商与品牌无法判断时使用。
 */
object RomUtils {

    /** "EMUI"、"MIUI"、"FLYME"，无法识别时为 "" */
    fun getRomType(): String = when {
        getProp("ro.build.version.emui").isNotEmpty() -> "EMUI"
        getProp("ro.miui.ui.version.name").isNotEmpty() -> "MIUI"
        getProp("ro.build.display.id").lowercase(Locale.US).contains("flyme") -> "FLYME"
        else -> ""
    }

    /**
     * The property getter is reached by reflection; any failure or non-string result reads as an
     * empty string.
     */
    private fun getProp(key: String): String = runCatching {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java)
            .invoke(null, key) as? String
    }.getOrNull().orEmpty().trim()
}
