/*
 * Writes (canonical key, bar text) pairs into two Compose states, and stops writing once the
 * shared cancelled flag is set.
 */
package app.drama.ui

import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.FlowCollector

class PairStateCollector(
    private val cancelledFlag: AtomicBoolean,
    private val canonicalState: MutableState<String?>,
    private val barState: MutableState<String?>
) : FlowCollector<Pair<String?, String>?> {
    /** 将 canonical 与栏文案写入 Compose 状态；已取消或值为空时跳过。 */
    override suspend fun emit(value: Pair<String?, String>?) {
        // The flag is checked on every emit, so setting it elsewhere stops updates without
        // cancelling the collection.
        if (cancelledFlag.get()) return
        value ?: return
        canonicalState.value = value.first
        barState.value = value.second
    }
}
