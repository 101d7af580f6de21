package app.drama.ui

/**
 * Mode of the minor-mode password page, from the route segment `minor_mode_password/{mode}`
 * (AppRoutes.minorModePasswordPath): set, confirm, close, reset_set, reset_confirm.
 */
enum class MinorModeParser(val mode: String) {
    Set("set"),
    Confirm("confirm"),
    Close("close"),
    ResetSet("reset_set"),
    ResetConfirm("reset_confirm");

    companion object {
        /** The route's default is "set"; an unknown or missing mode opens the set page too. */
        fun parseMinorModePasswordMode(raw: String?): MinorModeParser =
            entries.firstOrNull { it.mode == raw?.trim() } ?: Set
    }
}
