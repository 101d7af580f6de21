package app.deeplink

import app.common.Logger

/** Reports a caught exception to the app log; it is not rethrown. */
object ErrorReporter {
    fun report(e: Exception) {
        Logger.helper.logException(e)
    }
}
