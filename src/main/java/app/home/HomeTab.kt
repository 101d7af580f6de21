/*
 * Holds one tab's title, resolved kind and identifiers, with defaults for the optional server
 * fields.
 */
package app.home

data class HomeTab(
    val title: String,
    val kind: TabKind,
    val tabBarId: String,
    val channelId: String,
    val channelCode: String,
    val schemeId: String? = null,
    val channelServerId: String? = null,
    val defaultFlag: Int? = 3,
    val productType: Int = 0
)
