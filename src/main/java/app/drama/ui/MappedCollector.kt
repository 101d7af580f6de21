/*
 * Maps anchored chapters to (item key, bar title) pairs for a downstream collector.
 */
package app.drama.ui

import kotlinx.coroutines.flow.FlowCollector

class MappedCollector(
    private val downstream: FlowCollector<Pair<String?, String>?>,
    private val items: List<ChapterItem?>
) : FlowCollector<ViewportAnchoredChapter?> {
    /** 将锚点章节转为 canonical key 与栏标题；锚点为空时发出 null。 */
    override suspend fun emit(value: ViewportAnchoredChapter?) {
        // A null anchor is forwarded as null rather than dropped, so downstream decides how to
        // treat it.
        downstream.emit(value?.let { anchor: ViewportAnchoredChapter ->
            findItemKey(items, anchor.chapterId) to anchor.chapterBarTitle
        })
    }
}
