/*
 * Plain value holder that pairs an ItemAction with its title and icon resource.
 */
package app.drama.ui

data class MineKingKongItem(
        val action: ItemAction,  // 动作标识
        val title: String,       // 显示的标题
        val iconRes: Int        // 图标资源ID
)
