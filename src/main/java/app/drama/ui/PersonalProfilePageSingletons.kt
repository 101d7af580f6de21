/*
 * Holds the profile page's button labels and preview entry as lambda properties on a singleton, so
 * every access returns the same lambda instance. Each lambda only forwards its receiver or
 * argument to a named composable function, which draws the content.
 */
package app.drama.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/**
 * 个人资料页面单例对象
 */
object PersonalProfilePageSingletons {

    // ============ 返回按钮 TextButton 内容 ============

    /**
     * 返回按钮内容
     */
    @Composable
    fun backButtonContent(
        rowScope: RowScope
    ) {
        // Drawn in profileTextColor, the same color the save label uses.
        Text(
            text = "返回",
            color = profileTextColor
        )
    }

    /**
     * 返回按钮 lambda
     */
    val backButtonLambda: @Composable RowScope.() -> Unit = {
        backButtonContent(
            rowScope = this
        )
    }

    // ============ 保存按钮 TextButton 内容 ============

    /**
     * 保存按钮内容
     */
    @Composable
    fun saveButtonContent(
        rowScope: RowScope
    ) {
        // Styled like the back label, so both button labels look alike.
        Text(
            text = "保存",
            color = profileTextColor
        )
    }

    /**
     * 保存按钮 lambda
     */
    val saveButtonLambda: @Composable RowScope.() -> Unit = {
        saveButtonContent(
            rowScope = this
        )
    }

    // ============ 预览使用 ============

    /**
     * 预览内容
     */
    @Composable
    fun previewContent(
        navController: NavController
    ) {
        // Renders the full personalProfilePage with the NavController that previewLambda passes
        // through.
        personalProfilePage(
            navController = navController
        )
    }

    /**
     * 预览内容 lambda wrapper
     */
    val previewLambda: @Composable (NavController) -> Unit = { navController ->
        previewContent(
            navController = navController
        )
    }
}
