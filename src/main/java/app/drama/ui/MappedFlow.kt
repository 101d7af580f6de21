/*
 * Flow wrapper that passes each upstream anchored chapter through MappedCollector; each collect
 * starts a new upstream collection.
 */
package app.drama.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedFlow(
    private val upstream: Flow<ViewportAnchoredChapter?>,
    private val items: List<ChapterItem?>
) : Flow<Pair<String?, String>?> {
    /** 订阅锚点章节并映射为 (canonicalId, barText)。 */
    override suspend fun collect(collector: FlowCollector<Pair<String?, String>?>) {
        upstream.collect(MappedCollector(collector, items))
    }
}
