/*
 * Suspends, checking every 32 ms, until both conditions are false; returns at once if they already
 * are.
 */
package app.reading

import kotlinx.coroutines.delay

/**
 * 状态轮询工具：轮询直到两个条件都为 false。
 */
internal object ConditionPoller {
    suspend fun waitWhileAnyTrue(
        predicate1: () -> Boolean,
        predicate2: () -> Boolean,
    ) {
        while (predicate1() || predicate2()) {
            delay(32)
        }
    }
}
