/*
 * Converts a chapter read response into the reader's AdSlotList, trimming every optional string
 * and turning blank values into null. Page image URLs are ordered by their sort field and passed
 * through ProfileStore. Ad entries are converted one by one, and entries without an id are
 * dropped. toComic is the entry point used by the catalog repository and simply delegates to
 * toComicDetail.
 */
package app.catalog2

import app.account.ProfileStore
import app.reader.ChapterAd
import app.reader.ChapterReadDto

internal object ComicMapper {

    fun toComic(d: ChapterReadDto): app.reader.AdSlotList {
        return toComicDetail(d)
    }

    /**
     * An ad without an id is skipped by returning null; missing sizes and watch time default to 0,
     * and a blank label becomes null.
     */
    fun toChapterInfo(ad: ChapterAd): app.reader.AdSlot? {
        val id = ad.id ?: return null
        val label = ad.label?.let { it.trim().takeIf { s -> s.isNotEmpty() } }
        val width = ad.width ?: 0
        val height = ad.height ?: 0
        return app.reader.AdSlot(id, label, width, height, ad.minWatchSeconds ?: 0)
    }

    fun toComicDetail(d: ChapterReadDto): app.reader.AdSlotList {
        // A null or blank chapter id falls back to "1".
        val chapterId = d.chapterId?.let { it.trim() }.orEmpty().ifEmpty { "1" }
        // Pages with no sort value go last; pages whose built URL is null or empty are dropped, so
        // the list may be shorter than the input.
        val pages = (d.pages ?: emptyList())
            .sortedBy { it.sort ?: Int.MAX_VALUE }
            .mapNotNull { page ->
                ProfileStore.instance.buildAvatarUrl(page.imageUrl?.let { it.trim() })?.takeIf { it.isNotEmpty() }
            }

        // The first-chapter and last-chapter flags are true only for the value 1, blocked and
        // favorited are true only for true, and isSerializing keeps only positive values.
        return app.reader.AdSlotList(
            chapterId = chapterId,
            chapterName = d.chapterName?.let { it.trim() }?.takeIf { it.isNotEmpty() },
            imageUrls = pages,
            productId = d.productId?.let { it.trim() }?.takeIf { it.isNotEmpty() },
            isFree = d.isFree,
            price = d.price,
            readCount = d.readCount?.let { it.trim() }?.takeIf { it.isNotEmpty() },
            isFirstChapter = d.isFirstChapter == 1,
            isLastChapter = d.isLastChapter == 1,
            prevChapterId = d.prevChapterId?.let { it.trim() }?.takeIf { it.isNotEmpty() },
            nextChapterId = d.nextChapterId?.let { it.trim() }?.takeIf { it.isNotEmpty() },
            textContent = d.textContent?.let { it.trim() }?.takeIf { it.isNotEmpty() },
            isContentBlocked = d.contentBlocked == true,
            ads = (d.ads ?: emptyList()).mapNotNull(::toChapterInfo),
            favorited = d.favorited == true,
            isSerializing = d.isSerializing?.takeIf { it > 0 },
        )
    }
}
