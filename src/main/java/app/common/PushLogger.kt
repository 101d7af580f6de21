/*
 * Logs push click keys, ignoring blank ones, and logs and toasts push messages unless
 * Flags.ENABLED is set.
 */
package app.common

import app.view.Flags

object PushLogger {
    fun reportPushClick(logKey: String?) {
        if (logKey.isNullOrBlank()) return
        Logger.helper.http("push_click_report log_key=%s".format(logKey))
    }

    fun logMessage(message: String) {
        if (Flags.ENABLED) return
        Logger.helper.info(message)
        Toaster.showOnMainThread(AppContext.helper.getContext(), message)
    }
}
