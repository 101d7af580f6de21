package app.drama.ui

/**
 * Tab 描述数据：标题与图标资源，不含 Android View 引用。
 */
data class XianyuTab(
    val title: String,
    val iconRes: Int,
) {}
