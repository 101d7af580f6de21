package app.drama.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * Cancels the job currently held in [jobState] when the effect is disposed.
 */
private class JobCancelEffect(private val jobState: MutableState<Job?>) : DisposableEffectResult {
    override fun dispose() {
        // Reads the job held at dispose time; a null job is skipped.
        jobState.value?.cancel()
    }
}
