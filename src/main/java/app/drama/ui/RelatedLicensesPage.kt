/*
 * Draws a Compose page listing related licenses: a white title bar with a back action, then a
 * white card holding two tappable rows separated by a divider. relatedLicenseNavRow builds each
 * row as a weighted title with a fixed 16dp arrow, so the arrow always sits at the right edge
 * whatever the title length. Clicks go through small private helpers. These either call
 * navigateToAgreementCode with an AgreementLinks.RouteName entry or pop the navigation back stack.
 */
package app.drama.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.fendetra.view.R
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import app.agreement.AgreementLinks
import app.navigation.navigateToAgreementCode

/**
 * These colors are private to this file; other pages in app.drama.ui declare their own values
 * under the same names.
 */
private val pageBackground = Color(0xFFF5F5F5) // 页面背景色：浅灰色

/**
 * The 8dp spacer between the two white cards shows pageBackground, so the title bar and the row
 * card read as separate blocks on gray.
 */
private val cardBackground = Color(0xFFFFFFFF) // 卡片与标题栏背景色：白色

/**
 * Applied only to the row titles in relatedLicenseNavRow; the title bar text gets no color from
 * this file.
 */
private val textColor = Color(0xFF333333) // 主要文字颜色：深灰色

/**
 * Used for the 1dp full-width divider between the two rows, so the line runs edge to edge while
 * the row text keeps its 16dp inset.
 */
private val dividerColor = Color(0xFFECECEC) // 分割线颜色：浅灰色

/*
相关许可证导航行：左侧显示标题（占满剩余宽度），右侧显示箭头图片，点击整行触发 onClick。
*/

@Composable fun relatedLicenseNavRow(

    title: String,

    onClick: () -> Unit

) {

    // 整行容器：点击后触发对应信息页跳转

    Row(

        modifier = Modifier

            .fillMaxWidth()

            .clickable(onClick = onClick)

            .padding(horizontal = 16.dp, vertical = 14.dp),

        verticalAlignment = Alignment.CenterVertically,

        horizontalArrangement = Arrangement.Start

    ) {

        // 标题文字：占据剩余宽度（撑开整行），确保箭头靠右显示

        Text(

            text = title,

            modifier = Modifier.weight(1f),

            color = textColor,

            fontSize = 16.sp

        )

        // 右侧箭头：固定尺寸，提示用户可点击跳转

        Image(

            painter = painterResource(id = R.mipmap.C),

            contentDescription = null, // 装饰性图片，无需无障碍描述

            modifier = Modifier.size(16.dp) // 箭头固定大小为16dp

        )

    }

}

/**
 * 相关许可证页面（Compose 实现）：顶部为标题栏，下方为营业执照与 ICP 备案号两个导航行。
 *
 * 核心功能：
 * 1. 状态栏：设置白色状态栏与深色图标，内容避开状态栏区域；
 * 2. 页面布局：顶部标题栏卡片，间隔 8dp 后为导航行卡片；
 * 3. 页面跳转：点击营业执照行或 ICP 备案号行，跳转至对应的协议信息页；点击返回按钮返回上一页。
 *
 * @param navController Compose 导航管理器，用于页面跳转与返回操作。
 */

@Composable fun relatedLicensesPage(navController: NavController) {

    // 设置白色状态栏，深色图标（确保浅色背景下状态栏文字清晰可读）

    SystemBarColors(statusBarColor = Color.White, lightStatusIcons = true)

    // 页面根布局：填充整个页面，适配状态栏间距

    Column(

        modifier = Modifier

            .fillMaxSize()

            .background(pageBackground)

            .statusBarsPadding(), // 自动添加状态栏高度的内边距，避免内容遮挡

        verticalArrangement = Arrangement.Top,

        horizontalAlignment = Alignment.Start

    ) {

        // 标题栏卡片：白色背景，包含返回按钮和页面标题

        Column(

            modifier = Modifier

                .fillMaxWidth()

                .background(cardBackground),

            verticalArrangement = Arrangement.Top,

            horizontalAlignment = Alignment.Start

        ) {

            // 调用标准化标题栏组件，传递返回点击事件

            TitleBarContent(

                title = "相关许可证", // 页面标题

                leftIconPainter = painterResource(id = R.mipmap.A), // 标题栏图标

                onBackClick = { navigateBack(navController) }, // 返回按钮点击事件（关联导航返回）


            )

        }

        // 标题栏与导航区域的间距

        Spacer(modifier = Modifier.height(8.dp))

        // 导航行卡片：白色背景，包含营业执照和 ICP 备案号两个导航项

        Column(

            modifier = Modifier

                .fillMaxWidth()

                .background(cardBackground),

            verticalArrangement = Arrangement.Top,

            horizontalAlignment = Alignment.Start

        ) {

            // 第一个导航行：跳转至营业执照信息页

            relatedLicenseNavRow(

                title = AgreementLinks.RouteName.BUSINESS_LICENSE.title, // 标题文字（从路由配置获取）

                onClick = { openBusinessLicense(navController) } // 点击事件：跳转至营业执照信息页

            )

            // 导航行分割线：区分不同导航项

            HorizontalDivider(

                modifier = Modifier.fillMaxWidth(),

                thickness = 1.dp,

                color = dividerColor

            )

            // 第二个导航行：显示 ICP 备案号，跳转至 ICP 备案信息页

            relatedLicenseNavRow(

                title = "闽ICP备0000000000号",

                onClick = { openIcpInfo(navController) } // 点击事件：跳转至 ICP 备案信息页

            )

        }

    }

}

/**
 * popBackStack returns false when there is nothing to pop; the result is discarded here, so in
 * that case the back tap leaves the page showing.
 */
private fun navigateBack(navController: NavController) {

    navController.popBackStack()

}

/**
 * Navigates with the same enum entry whose title labels the first row, so that row's label and
 * destination always come from one place.
 */
private fun openBusinessLicense(navController: NavController) {

    navController.navigateToAgreementCode(AgreementLinks.RouteName.BUSINESS_LICENSE)

}

/**
 * Unlike the first row, the second row's label is a literal string rather than ICP_INFO's title,
 * so editing that entry changes where the row leads but not what it shows.
 */
private fun openIcpInfo(navController: NavController) {

    // Uses the same navigateToAgreementCode extension as the business license row; only the route
    // entry differs.
    navController.navigateToAgreementCode(AgreementLinks.RouteName.ICP_INFO)

}
