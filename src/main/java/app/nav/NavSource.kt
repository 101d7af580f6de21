package app.nav

/** Page that opened the membership page; NavState records it for NavDispatcher. */
enum class NavSource {
    Reader,
    Detail,
    Catalog,
    Work,
    Membership,
    Other,
}
