package app.reader

/**
 * One comic chapter as the reader shows it, mapped from [ChapterReadDto] by
 * `ComicMapper.toComicDetail`: ordered page image URLs, chapter neighbours, blocking flag and the
 * chapter's ad slots.
 */
data class AdSlotList(
    val chapterId: String,
    val chapterName: String?,
    val imageUrls: List<String>,
    val productId: String?,
    val isFree: Int?,
    val price: Int?,
    val readCount: String?,
    val isFirstChapter: Boolean,
    val isLastChapter: Boolean,
    val prevChapterId: String?,
    val nextChapterId: String?,
    val textContent: String?,
    val isContentBlocked: Boolean,
    val ads: List<AdSlot>,
    val favorited: Boolean,
    val isSerializing: Int?,
)
