/*
 * The actions behind the shortcut entries on the Mine page.
 */
package app.drama.ui

/** 「我的」页金刚位的动作。 */
enum class ItemAction {
    History,
    Wallet,
    Membership,
    Messages,
    Feedback,
    Settings,
}
