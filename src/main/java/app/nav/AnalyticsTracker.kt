package app.nav

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Membership change events. Each recharge success bumps a revision number; the drama player
 * collects [events] and reloads its episode when the revision differs from the one it last saw.
 */
object AnalyticsTracker {
    private val revision = MutableStateFlow(0)

    fun events(): Flow<Int> = revision

    fun onRechargeSuccess() = flush()

    /** Publishes a membership change (called by NavDispatcher after a confirmed order). */
    fun flush() {
        revision.update { it + 1 }
    }
}
