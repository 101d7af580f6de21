/*
 * Stores the current uptime in milliseconds whenever true is collected while started[0] is false.
 */
package app.drama.ui

import android.os.SystemClock
import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.flow.FlowCollector

private class UptimeRecorder(
    private val started: BooleanArray,
    private val uptime: MutableLongState,
) : FlowCollector<Boolean> {

    private suspend fun recordUptime(value: Boolean) {
        // This collector never sets started[0], so each such true overwrites the timestamp.
        if (value && !started[0]) {
            uptime.longValue = SystemClock.uptimeMillis()
        }
    }

    override suspend fun emit(value: Boolean) {
        recordUptime(value)
    }
}
