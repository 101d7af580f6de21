/*
 * Lists six channel kinds; the built-in channels use Mixed, Discovery and Waterfall.
 */
package app.home

/** 首页频道的展示类型，决定频道由哪个页面承载。 */
enum class TabKind {
    Mixed,
    Updates,
    Recommend,
    Waterfall,
    Discovery,
    ComingSoon,
}
