/*
 * Shows an introduction screen for minor mode: a title bar whose back icon pops the navigation
 * stack, a scrollable illustration with four numbered rule paragraphs, and a pinned orange button.
 * Tapping the button calls PasswordStore.clear() and then navigates to the route built by
 * AppRoutes.minorModePasswordPath("set"). The screen keeps no state of its own beyond the scroll
 * position.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.navigation.AppRoutes
import app.store.PasswordStore
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import com.fendetra.view.R

@Composable
fun MinorModeIntroPage(navController: NavController) {
    // Runs on each composition of this page and asks for a white status bar with lightStatusIcons
    // set to true.
    SystemBarColors(statusBarColor = Color.White, lightStatusIcons = true)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The empty title leaves only the back icon in the bar, and back only pops the stack.
        TitleBarContent(
            title = "",
            leftIconPainter = painterResource(R.mipmap.ic_back),
            onBackClick = { navController.popBackStack() }
        )

        // weight(1f) gives this column the height left over after the title bar and the button
        // box, so the text scrolls while the button stays at the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 34.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Padding comes after the fixed size, so the content area is 154 by 144 - 35 = 109 dp,
            // and both the dashed border and the image are laid out inside that smaller area.
            Box(
                modifier = Modifier
                    .width(154.dp)
                    .height(144.dp)
                    .padding(top = 35.dp)
                    .drawBehind {
                        // Dashed rounded border around the illustration
                        val stroke = Stroke(
                            width = 1.dp.toPx(),
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 6f), 0f)
                        )
                        // The dash pattern is 8 px drawn and 6 px skipped, starting at phase 0,
                        // while the 1 dp width and 4 dp corners are converted to pixels for the
                        // current density.
                        drawRoundRect(
                            color = Color(0xFFBDBDBD),
                            cornerRadius = CornerRadius(4.dp.toPx(), 4.dp.toPx()),
                            style = stroke
                        )
                    },
                contentAlignment = Alignment.Center
            ) {
                // The 144 dp height request is held to the 109 dp the parent box allows, and
                // ContentScale.Fit scales the picture down to fit without cropping.
                Image(
                    painter = painterResource(R.mipmap.img_minor_mode),
                    contentDescription = null,
                    modifier = Modifier
                        .width(154.dp)
                        .height(144.dp),
                    contentScale = ContentScale.Fit
                )
            }

            Spacer(modifier = Modifier.height(28.dp))

            // The bold, centered heading sits above the numbered items.
            Text(
                text = "未成年人模式未开启",
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFF3D3D3D),
                fontSize = 18.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(20.dp))

            // One style is shared by all four numbered paragraphs, so changing colour or line
            // height here changes every paragraph.
            val bodyStyle = TextStyle(
                color = Color(0xFF666666),
                fontSize = 14.sp,
                lineHeight = 22.sp
            )

            Text(
                text = "1.时间锁为40分钟，开启未成年人模式后，将自动开启时间锁。",
                modifier = Modifier.fillMaxWidth(),
                style = bodyStyle
            )
            // Each gap between paragraphs is 22 dp.
            Spacer(modifier = Modifier.height(22.dp))
            Text(
                text = "2.单日使用时长超过触发时间，需输入密码才能继续使用，每日22:00至次日6:00期间无法使用读刻漫画APP。",
                modifier = Modifier.fillMaxWidth(),
                style = bodyStyle
            )
            Spacer(modifier = Modifier.height(22.dp))
            Text(
                text = "3.开启未成年人模式，需先设置独立密码，请牢记您的密码。",
                modifier = Modifier.fillMaxWidth(),
                style = bodyStyle
            )
            Spacer(modifier = Modifier.height(22.dp))
            Text(
                text = "4.未成年人模式是读刻漫画APP促进青少年健康成长做出的一次尝试，我们优先针对核心场景进行了优化，也将继续致力于优化更多场景。",
                modifier = Modifier.fillMaxWidth(),
                style = bodyStyle
            )

            // This trailing space keeps the last paragraph from ending flush with the bottom of
            // the scroll area.
            Spacer(modifier = Modifier.height(16.dp))
        }

        // Both paddings apply to this wrapper, so the button is the full width minus 80 dp and
        // sits 62 dp above the bottom edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 40.dp)
                .padding(bottom = 62.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Clip comes before background and clickable, so the orange fill and the touch ripple
            // both follow the 24 dp corners; 24 is half of the 48 dp height, which gives fully
            // round ends.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(Color(0xFFFF7700))
                    .clickable {
                        // The clear runs on every tap before navigation starts, even if the user
                        // later backs out of the next screen.
                        PasswordStore.clear()
                        navController.navigate(AppRoutes.minorModePasswordPath("set"))
                    },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "开启未成年人模式",
                    color = Color.White,
                    fontSize = 16.sp
                )
            }
        }
    }
}
