package app.drama.ui

import androidx.compose.runtime.MutableState
import api.SendSmsCodeResult
import app.account.RecordStore

/**
 * Inserts a record for the value currently held in [seedState].
 */
internal suspend fun loadState(seedState: MutableState<String>): SendSmsCodeResult {
    // The second argument is always 1; the returned Int passes through unchanged.
    val clusterStart = RecordStore.insertRecord(seedState.value, 1)
    return clusterStart
}
