/*
 * Tabs of the account detail page, in display order.
 */
package app.drama.ui

/** 账号明细页的标签：金币明细、现金记录。 */
enum class AccountTab {
    Coin,
    Cash,
}
