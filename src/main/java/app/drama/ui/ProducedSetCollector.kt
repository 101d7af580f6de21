/*
 * Writes each emitted set into the produceState scope's value, so Compose readers of that state
 * see the latest set.
 */
package app.drama.ui

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector

internal class ProducedSetCollector(private val scope: ProduceStateScope<Set<*>>) : FlowCollector<Set<*>> {
    override suspend fun emit(value: Set<*>) {
        scope.value = value
    }
}
