/*
 * Declares the card layout choices as a plain enum with no data.
 */
package app.home

/** 推荐流卡片版式：大图、左图右文、三图。 */
enum class CardLayout {
    Hero,
    Horizontal,
    Triple,
}
