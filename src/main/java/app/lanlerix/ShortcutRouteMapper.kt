/*
 * Converts a shortcut DTO into string report parameters and maps route names to AppJumpRequest.
 * Both functions return null for input they cannot use.
 */
package app.lanlerix

import app.navigation.AppJumpRequest
import app.navigation.JumpKind
import app.navigation.RouteKind
import app.uninstall.model.AppLanleRixShortcutDto

/** 快捷入口 jumpType/jumpTarget → 应用内路由。 */
object ShortcutRouteMapper {

    /**
     * 构建上报用的 jumpParams；jumpType 或 shortcutType 缺失时返回 null。
     */
    fun buildJumpParams(item: AppLanleRixShortcutDto): HashMap<String, String>? {
        val jumpType = item.jumpType ?: return null
        val shortcutType = item.resolveType() ?: return null
        // An untitled item is rejected unless jumpType is 6.
        if (item.getTrimmedTitle().isEmpty() && jumpType != 6) return null

        val params = hashMapOf(
            "jumpType" to jumpType.toString(),
            "shortcutType" to shortcutType.toString(),
        )
        // The optional keys are added only when their values are present, and strings are added
        // only when they are non-blank after trimming.
        item.jumpTarget?.trim()?.takeIf { it.isNotEmpty() }?.let { params["jumpTarget"] = it }
        item.productId?.let { params["productId"] = it.toString() }
        item.chapterId?.let { params["chapterId"] = it.toString() }
        item.goodsProductId?.let { params["goodsProductId"] = it.toString() }
        item.configId?.let { params["configId"] = it.toString() }
        item.shortcutCode?.trim()?.takeIf { it.isNotEmpty() }?.let { params["shortcutCode"] = it }
        return params
    }

    fun parseRoute(route: String?): AppJumpRequest? {
        val value = route?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // The match ignores case, so " VIP " maps to membership and "Settings" maps to the SETTING
        // route. Other values pass through trimmed with their case intact, for example "Mall"
        // becomes jumpTarget "Mall".
        return when (value.lowercase()) {
            "membership", "vip", "viprecharge" -> AppJumpRequest(jumpType = "membership")
            "setting", "settings", "minesettings" -> AppJumpRequest(
                jumpType = JumpKind.ROUTE.value,
                jumpTarget = RouteKind.SETTING.value,
            )
            else -> AppJumpRequest(jumpType = JumpKind.ROUTE.value, jumpTarget = value)
        }
    }

}
