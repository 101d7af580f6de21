package app.catalog2

/**
 * 阅读器通用章节切片模型。
 *
 * @property chapterId 章节唯一标识，也用于 UI 标题兜底。
 * @property urls 章节阅读 URL 列表。
 * @property chapterTitle 章节原始标题（可能为空，调用方可用 [displayTitle] 兜底）。
 * @property readCount 阅读数文案。
 * @property isFirstChapter 是否为第一章（边界状态）。
 * @property isLastChapter 是否为最后章（边界状态）。
 * @property prevChapterId 上一章 ID（用于章节导航）。
 * @property nextChapterId 下一章 ID（用于章节导航）。
 */
data class ReaderChapterSlice(
    val chapterId: String,
    val urls: List<String>,
    val chapterTitle: String? = null,
    val readCount: String? = null,
    val isFirstChapter: Boolean = false,
    val isLastChapter: Boolean = false,
    val prevChapterId: String? = null,
    val nextChapterId: String? = null
) {
    /**
     * 统一后的章节标题展示文案（UI 直接消费）。
     *
     * 规则：
     * - 优先使用 [chapterTitle]（去空格后非空即可）；
     * - 否则使用 [ChapterCatalog.formatChapterTitle] 格式化去空格后的 `chapterId`；
     * - `chapterId` 为空时兜底为 `1`，确保仍能展示稳定标题。
     */
    val displayTitle: String
        get() {
            // A null or whitespace-only title falls through to the id-based fallback below.
            val trimmedRaw = chapterTitle?.trim().orEmpty()
            if (trimmedRaw.isNotEmpty()) return trimmedRaw

            // Blank ids become "1", so an id of "  " is formatted as chapter 1, while " 12 " is
            // formatted from "12".
            val idText = chapterId.trim().ifEmpty { "1" }
            return ChapterCatalog.formatChapterTitle(idText)
        }
}
