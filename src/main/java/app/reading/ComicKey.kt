package app.reading

/**
 * The page that hosts a bookshelf / history list; VisitTracker keeps one visited flag per page.
 */
enum class ComicKey {
    BookshelfPage,
    MinePage
}
