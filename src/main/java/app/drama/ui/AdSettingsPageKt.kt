/*
 * Renders a settings screen where one tappable row toggles a stored on/off preference for
 * personalized ads. When the page first composes, it reads the stored value into Compose state. If
 * nothing is stored yet, it uses true. Each tap flips that state and writes the new value back
 * through PrefsStore, so the toggle image redraws at once and the value is kept across launches.
 * The back icon in the title bar pops the navigation back stack.
 */
package app.drama.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import app.store.PrefsStore
import com.fendetra.view.R

/**
 * Preference key used by both the first read and every write; renaming it would leave values
 * already saved under the old key unread.
 */
private const val KEY_PERSONALIZED_ADS_ENABLED = "personalized_ads_enabled"

/**
 * Used only when the key has no stored value, so the toggle starts in the on state until the user
 * changes it.
 */
private const val DEFAULT_PERSONALIZED_ADS_ENABLED = true

private val pageBackground = Color(0xFFF5F5F5)

private val cardBackground = Color.White

private val titleColor = Color(0xFF333333)

private val descriptionColor = Color(0xFF666666)

@Composable
fun AdSettingsPage(navController: NavController) {
    SystemBarColors(Color.White, lightStatusIcons = true)

    val context = LocalContext.current
    // remember keeps a single PrefsStore reference across recompositions instead of calling
    // getInstance again each time.
    val prefsStore = remember { PrefsStore.getInstance(context) }
    // The preference is read only on first composition, so changes to the same key made elsewhere
    // do not show here until the page is composed again.
    val isAdsEnabled = remember {
        mutableStateOf(
            prefsStore.getBoolean(
                key = KEY_PERSONALIZED_ADS_ENABLED,
                defValue = DEFAULT_PERSONALIZED_ADS_ENABLED
            )
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(cardBackground),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TitleBarContent(
                title = "广告设置",
                leftIconPainter = painterResource(R.mipmap.A),
                onBackClick = { navController.popBackStack() },
            )
        }

        // Padding comes before background, so an 8dp strip of the grey page background separates
        // the title card from this white card.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .background(cardBackground),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // clickable is applied before padding, so taps on the padded edges of the row also
            // toggle the setting.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The new value is computed once so the state and the stored preference
                        // get the same boolean, e.g. true becomes false in both.
                        val target = !isAdsEnabled.value
                        isAdsEnabled.value = target
                        prefsStore.putBoolean(
                            key = KEY_PERSONALIZED_ADS_ENABLED,
                            value = target
                        )
                    }
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the label all width left over after the fixed-size image, which
                // pushes the image to the end of the row.
                Text(
                    text = "个性化广告设置",
                    modifier = Modifier.weight(1f),
                    color = titleColor,
                    fontSize = 16.sp
                )
                // Both the drawable and the accessibility text depend on isAdsEnabled, so this
                // image redraws on every toggle.
                Image(
                    painter = painterResource(
                        if (isAdsEnabled.value) R.mipmap.F else R.mipmap.G
                    ),
                    contentDescription = if (isAdsEnabled.value) "已开启个性化广告" else "已关闭个性化广告",
                    modifier = Modifier
                        .width(44.dp)
                        .height(25.dp)
                )
            }
        }

        // This note sits directly on the grey page background, below the white cards.
        Text(
            text = "您可以通过设置开关选择是否开启个性化广告功能，关闭后您看到的广告数量不变相关度会降低。",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            color = descriptionColor,
            fontSize = 14.sp
        )
    }
}
