/*
 * Holds a JSON payload with login and youth-mode flags plus a list of shortcuts that defaults to
 * empty.
 */
package app.uninstall.model

import com.google.gson.annotations.SerializedName

data class AppLanleRixDto(
    @SerializedName("loggedIn")
    val loggedIn: Boolean? = null,
    @SerializedName("youthModeEnabled")
    val youthModeEnabled: Boolean? = null,
    @SerializedName("shortcuts")
    val shortcuts: List<AppLanleRixShortcutDto> = emptyList(),
)
