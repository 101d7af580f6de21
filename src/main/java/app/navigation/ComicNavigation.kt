/*
 * Moves between the comic reader, detail, catalog, report and end screens by inspecting the back
 * stack rather than always pushing. Chapter ids are trimmed, blank becomes "1", and ids are
 * compared with sameChapter. When a reader for the same comic sits below the current page, an
 * equal chapter just pops back to it. A different chapter is first stored on that entry under
 * "reader_pending_chapter_jump", then the stack pops back. Entries are matched by route prefix and
 * URL-decoded comicId, and the last match, nearest the top, wins.
 */
package app.navigation

import android.content.Context
import android.net.Uri
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import app.account.UserSession
import app.common.Toaster
import app.reader.ComicGridItem
import app.reading.HistoryListItem

fun NavController.navigateToItem(item: HistoryListItem) {
    // Opens the reader at the history item's last-read chapter. With launchSingleTop, a reader
    // already on top is reused instead of a second copy being pushed.
    navigate(AppRoutes.comicReaderPath(item.comicId, item.readChapterId)) {
        launchSingleTop = true
    }
}

fun NavController.navigateToItemFirstChapter(item: ComicGridItem) {
    // Always starts at chapter "1", whatever reading progress exists.
    navigate(AppRoutes.comicReaderPath(item.comicId, "1")) {
        launchSingleTop = true
    }
}

/**
 * When logged out, shows a toast, opens login and returns false. Returns true only after opening
 * the report screen.
 */
fun NavController.navigateToComicReportAfterLogin(context: Context, comicId: String): Boolean {
    if (!UserSession.isLoggedIn(context)) {
        Toaster.show(context, "请先登录")
        navigate(AppRoutes.loginPath()) {
            launchSingleTop = true
        }
        return false
    }
    navigateToComicReport(comicId)
    return true
}

/**
 * Follows the same steps as navigateToReaderOrJump. With a reader of this comic below the current
 * page, an equal chapter (e.g. "02" vs "2") only pops back and a different one becomes a pending
 * jump. With no such reader, a new reader is pushed.
 */
fun NavController.navigateToChapter(comicId: String, chapterId: String) {
    val target = chapterId.normalizeChapterId()
    val readerChapter = findReaderChapter(comicId)
    if (readerChapter != null) {
        if (sameChapter(readerChapter, target)) {
            popBackToComicReader(comicId)
        } else {
            jumpToReaderChapter(comicId, target)
        }
    } else {
        navigateToReader(comicId, target)
    }
}

fun NavController.navigateToComicReport(comicId: String) {
    // restoreState brings back state saved for this destination by an earlier pop with saveState.
    navigate(AppRoutes.comicReportPath(comicId)) {
        launchSingleTop = true
        restoreState = true
    }
}

/**
 * findReaderChapter skips the top entry, so calling this from a reader only considers readers
 * beneath it.
 */
fun NavController.navigateToReaderOrJump(comicId: String, chapterId: String) {
    val target = chapterId.normalizeChapterId()
    val readerChapter = findReaderChapter(comicId)
    if (readerChapter != null) {
        if (sameChapter(readerChapter, target)) {
            popBackToComicReader(comicId)
        } else {
            jumpToReaderChapter(comicId, target)
        }
    } else {
        navigateToReader(comicId, target)
    }
}

fun NavController.navigateToReaderWithPage(
    comicId: String,
    chapterId: String,
    page: Int?,
) {
    // Builds the catalog route from the chapter and the optional page; a null page is handed to
    // comicCatalogPath as is.
    navigate(AppRoutes.comicCatalogPath(comicId, chapterId, page)) {
        launchSingleTop = true
        restoreState = true
    }
}

fun NavController.navigateToDetailRestore(comicId: String, chapterId: String) {
    navigate(AppRoutes.comicDetailPath(comicId, chapterId)) {
        launchSingleTop = true
        restoreState = true
    }
}

fun NavController.navigateToFinishedChapter(comicId: String, finishedChapterId: String) {
    // No options block, so each call pushes a new end-page entry even when one is already on top.
    navigate(AppRoutes.comicReaderEndPath(comicId, finishedChapterId))
}

fun NavController.resolveChapterId(comicId: String, routeChapterId: String): String {
    val raw = routeChapterId.normalizeChapterId()
    // A non-blank id is only trimmed, e.g. " 12 " gives "12". A blank id falls back to the chapter
    // of a reader beneath the current page, then to a detail entry's chapterId beneath it, else
    // "1".
    if (routeChapterId.isNotBlank()) return raw
    return findReaderChapter(comicId)
        ?: findPreviousChapterId(comicId)
        ?: "1"
}

fun NavController.syncReaderFavorited(comicId: String, favorited: Boolean) {
    // Stored as the string "true" or "false" on the topmost reader entry of the comic, the current
    // one included. With no such entry nothing happens.
    findReaderEntry(comicId)?.savedStateHandle?.set(
        "reader_favorited_sync",
        favorited.toString(),
    )
}

fun NavController.jumpToChapter(comicId: String, chapterId: String) {
    // Unlike navigateToReaderOrJump, this does not compare with the reader's current chapter, so a
    // pending jump is set even for the same chapter.
    jumpToReaderChapter(comicId, chapterId)
}

fun NavController.navigateToReader(comicId: String, chapterId: String) {
    // chapterId is passed unchanged: no trimming, and a blank id is not turned into "1".
    navigate(AppRoutes.comicReaderPath(comicId, chapterId)) {
        launchSingleTop = true
    }
}

fun NavController.navigateToReaderChapter(comicId: String, chapterId: String) {
    navigate(AppRoutes.comicReaderPath(comicId, chapterId.normalizeChapterId())) {
        // false pushes a new reader entry even when a reader is already on top; restoreState false
        // starts it without saved state.
        launchSingleTop = false
        restoreState = false
    }
}

/** 在当前页之下查找该漫画的阅读页，返回其当前章节 */
private fun NavController.findReaderChapter(comicId: String): String? {
    // When several readers exist for the same comic, lastOrNull takes the one nearest the top.
    backStack()
        .dropLast(1)
        .lastOrNull { entry ->
            isReaderDestination(entry.destination) &&
                entry.arguments?.getString("comicId")?.let { Uri.decode(it) } == comicId
        }
        ?.let { return resolveReaderChapter(it) }
    return null
}

fun NavController.findReaderEntry(comicId: String): NavBackStackEntry? {
    // Unlike findReaderChapter, the top entry is included, so the reader currently showing is
    // found.
    return backStack().lastOrNull { entry ->
        isReaderDestination(entry.destination) &&
            entry.arguments?.getString("comicId")?.let { Uri.decode(it) } == comicId
    }
}

private fun resolveReaderChapter(entry: NavBackStackEntry): String {
    // A non-blank value saved under this key takes precedence over the chapterId the reader was
    // opened with. For example, opened at "3" with "5" saved, the result is "5".
    val displayChapter = entry.savedStateHandle.get<String>("reader_current_chapter_display")
    if (!displayChapter.isNullOrBlank()) {
        return displayChapter.normalizeChapterId()
    }
    // A missing chapterId argument becomes "" and then "1" through normalizeChapterId.
    return entry.arguments?.getString("chapterId").orEmpty().normalizeChapterId()
}

private fun NavController.jumpToReaderChapter(comicId: String, chapterId: String) {
    val target = chapterId.normalizeChapterId()
    val readerEntry = findReaderEntry(comicId)
    // With no reader for the comic anywhere on the stack, a new reader is opened at the target
    // chapter instead.
    if (readerEntry == null) {
        navigateToReader(comicId, target)
        return
    }

    // Written before popping, so the value is already in the reader entry's saved state when it
    // returns to the top.
    readerEntry.savedStateHandle["reader_pending_chapter_jump"] = target
    popBackToComicReader(comicId)
}

/** 逐层出栈，直到栈顶为该漫画的阅读页或无法再出栈 */
private fun NavController.popBackToComicReader(comicId: String) {
    while (true) {
        // An empty back stack ends the loop.
        val topEntry = currentBackStackEntry ?: return
        if (isReaderDestination(topEntry.destination) &&
            Uri.decode(topEntry.arguments?.getString("comicId").orEmpty()) == comicId
        ) {
            return
        }
        // popBackStack returning false stops the loop. With no matching reader, the stack is
        // popped as far as the controller allows.
        if (!popBackStack()) return
    }
}

private fun NavController.findPreviousChapterId(comicId: String): String? {
    // Only detail entries below the current page that carry a non-blank chapterId count. The
    // nearest to the top wins, and its id is trimmed.
    return backStack()
        .dropLast(1)
        .lastOrNull { entry ->
            isDetailDestination(entry.destination) &&
                entry.arguments?.getString("comicId")?.let { Uri.decode(it) } == comicId &&
                !entry.arguments?.getString("chapterId").isNullOrBlank()
        }
        ?.arguments
        ?.getString("chapterId")
        ?.normalizeChapterId()
}

fun NavController.findDetailEntry(comicId: String): NavBackStackEntry? {
    return backStack().lastOrNull { entry ->
        isDetailDestination(entry.destination) &&
            entry.arguments?.getString("comicId")?.let { Uri.decode(it) } == comicId
    }
}

fun NavController.findCatalogEntry(comicId: String): NavBackStackEntry? {
    return backStack().lastOrNull { entry ->
        val route = entry.destination.route
        (route == "comic_catalog/{comicId}?chapterId={chapterId}&isSerializing={isSerializing}" ||
            route?.startsWith("comic_catalog/") == true) &&
            entry.arguments?.getString("comicId")?.let { Uri.decode(it) } == comicId
    }
}

private fun isDetailDestination(destination: NavDestination): Boolean {
    val route = destination.route ?: return false
    // A destination without a route never counts.
    return route == "comic_detail/{comicId}?chapterId={chapterId}" || route.startsWith("comic_detail/")
}

private fun isReaderDestination(destination: NavDestination): Boolean {
    val route = destination.route ?: return false
    return route == "comic_reader/{comicId}?chapterId={chapterId}" || route.startsWith("comic_reader/")
}

/** 字符串相同，或两者都是数字且数值相同，即视为同一章节 */
fun sameChapter(a: String, b: String): Boolean {
    // "5" and "5" match as text. "05" and "5" both parse to 5 and match. "5a" and "5" do not
    // match. Ids beyond Int range do not parse, so they match only by exact text.
    if (a == b) return true
    val left = a.toIntOrNull()
    val right = b.toIntOrNull()
    if (left != null && right != null) {
        return left == right
    }
    return false
}

/**
 * Snapshot list ordered bottom first, so lastOrNull searches from the top down.
 */
private fun NavController.backStack(): List<NavBackStackEntry> = currentBackStack.value

/** 去除首尾空白，空值视为第 1 章 */
private fun String.normalizeChapterId(): String {
    // For example, "  " becomes "1" and " 7 " becomes "7".
    val trimmed = trim()
    return if (trimmed.isEmpty()) "1" else trimmed
}

/** The helpers above in the object form the pages call them in: the NavController comes first. */
object ComicNavigation {
    fun navigateToItem(nav: NavController, item: HistoryListItem) = nav.navigateToItem(item)
    fun navigateToItemFirstChapter(nav: NavController, item: ComicGridItem) = nav.navigateToItemFirstChapter(item)
    fun navigateToReader(nav: NavController, comicId: String, chapterId: String) = nav.navigateToReader(comicId, chapterId)
    fun navigateToReaderOrJump(nav: NavController, comicId: String, chapterId: String) = nav.navigateToReaderOrJump(comicId, chapterId)
    fun navigateToDetailRestore(nav: NavController, comicId: String, chapterId: String) = nav.navigateToDetailRestore(comicId, chapterId)
    fun navigateToFinishedChapter(nav: NavController, comicId: String, finishedChapterId: String) =
        nav.navigateToFinishedChapter(comicId, finishedChapterId)
    fun resolveChapterId(nav: NavController, comicId: String, routeChapterId: String): String = nav.resolveChapterId(comicId, routeChapterId)
    fun syncReaderFavorited(nav: NavController, comicId: String, favorited: Boolean) = nav.syncReaderFavorited(comicId, favorited)
    fun jumpToChapter(nav: NavController, comicId: String, chapterId: String) = nav.jumpToChapter(comicId, chapterId)
    /**
     * The package-qualified name is needed: an unqualified call would resolve to this member and
     * recurse.
     */
    fun sameChapter(chapter: String, requestedChapterId: String): Boolean = app.navigation.sameChapter(chapter, requestedChapterId)
    fun isSameChapterId(a: String, b: String): Boolean = app.navigation.sameChapter(a, b)
}
