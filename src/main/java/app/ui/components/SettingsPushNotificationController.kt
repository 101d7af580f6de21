/*
 * Pairs a push-notification enabled flag with its row click handler.
 */
package app.ui.components

data class SettingsPushNotificationController(
        val enabled: Boolean,
        val onRowClick: () -> Unit,
)
