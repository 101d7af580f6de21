/*
 * Renders a Compose debug screen that shows two stored device identifiers with tap-to-copy, lists
 * three placement strings read from resources, and offers buttons to request a reward ad, request
 * an interstitial ad and open the drama player. A preferences listener bumps a counter whenever
 * either identifier key changes, and that counter keys the remembered reads so the shown values
 * refresh. Ad callbacks append their messages to a shared log state shown at the bottom. Outside
 * preview mode the screen pops itself off the back stack once first composed, and leaving
 * composition destroys both managers' ads.
 */
package app.drama.ui

import ad.nativeview.InterstitialAdManager
import ad.nativeview.RewardAdManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.fendetra.view.R
import app.common.ActivityResolver
import app.common.Toaster
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import app.navigation.DramaNavigator
import app.store.PrefsStore

/**
 * Light grey fill behind the whole page; the title bar sits in its own white column above it.
 */
private val backgroundColor = Color(0xFFF5F5F5)

@Composable
fun TestDebugPage(navController: NavController) {
    SystemBarColors(statusBarColor = Color.White, lightStatusIcons = true)
    val context = LocalContext.current
    val inspectionMode = LocalInspectionMode.current
    // Resolved once per context and may be null when the context does not lead to an Activity, in
    // which case both ad buttons are disabled.
    val activity = remember(context) { ActivityResolver.findActivity(context) }
    val prefs = remember(context) { PrefsStore.getInstance(context) }

    // Used only as a remember key: each increment makes the two preference reads below run again,
    // so a value written after the page opened appears without reopening it.
    var deviceTokenVersion by remember { mutableIntStateOf(0) }
    // Keyed on prefs so the listener is registered again if the store instance changes; onDispose
    // unregisters it so the store keeps no reference to this page once it leaves composition.
    DisposableEffect(prefs) {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            when (key) {
                "umeng_device_token", "device_oaid" -> {
                    // Only these two keys matter; writes to any other key leave the counter and
                    // the shown values unchanged.
                    deviceTokenVersion++
                }
            }
        }
        prefs.registerListener(listener)
        onDispose {
            prefs.unregisterListener(listener)
        }
    }
    // Read again whenever deviceTokenVersion or context changes; a missing or null stored value
    // becomes an empty string, which the text below replaces with a hint.
    val deviceToken = remember(deviceTokenVersion, context) {
        prefs.getString("umeng_device_token", "") ?: ""
    }

    // Keyed on the same counter as the token read, so a change to either key refreshes both
    // values.
    val oaid = remember(deviceTokenVersion, context) {
        prefs.getString("device_oaid", "") ?: ""
    }

    // 仅在预览模式下停留，运行时直接返回上一页
    LaunchedEffect(inspectionMode) {
        if (!inspectionMode) {
            navController.popBackStack()
        }
    }

    // Shared log buffer; each callback message is appended after a newline, so with the two-line
    // starting text the first message becomes the third line.
    val log = remember {
        mutableStateOf(
            "请点击下方按钮发起广告请求。\n须已同意隐私并完成 ToBid 初始化。"
        )
    }

    // With a Unit key this runs only when the page leaves composition, releasing any ad that
    // either manager still holds from the buttons below.
    DisposableEffect(Unit) {
        onDispose {
            RewardAdManager.destroyAd()
            InterstitialAdManager.destroyAd()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TitleBarContent(
                title = "testDebug",
                leftIconPainter = painterResource(id = R.mipmap.A),
                onBackClick = { navController.popBackStack() },
                showDivider = true
            )
        }

        // Only this content column scrolls; the title bar above stays fixed.
        Column(
            modifier = Modifier
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "友盟推送 device_token（点击复制）",
                color = Color(0xFF333333),
                fontSize = 13.sp
            )
            Text(
                text = if (deviceToken.isBlank()) "（暂无，确认已同意隐私且推送注册成功）" else deviceToken,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // Copies the raw stored value, not the shown text: when the token is blank
                        // the hint is displayed but an empty string goes to the clipboard.
                        val clip = ClipData.newPlainText("device_token", deviceToken)
                        clipboardManager.setPrimaryClip(clip)
                        Toaster.showOnMainThread(context, "已复制：device_token")
                    }
                    .padding(vertical = 8.dp),
                color = Color(0xFF666666),
                fontSize = 12.sp
            )

            HorizontalDivider(color = Color(0xFFECECEC))

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = "OAID（点击复制）",
                color = Color(0xFF333333),
                fontSize = 13.sp
            )

            Text(
                text = if (oaid.isBlank()) "（暂无，确认已同意隐私且 OAID SDK 回调完成）" else oaid,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // As with the token, a blank OAID is copied as an empty string under the
                        // label oaid.
                        val clip = ClipData.newPlainText("oaid", oaid)
                        clipboardManager.setPrimaryClip(clip)
                        Toaster.showOnMainThread(context, "已复制：oaid")
                    }
                    .padding(vertical = 8.dp),
                color = Color(0xFF666666),
                fontSize = 12.sp
            )

            HorizontalDivider(color = Color(0xFFECECEC))

            Spacer(modifier = Modifier.height(16.dp))

            // Each placement string is read once per context; any failure while reading it, such
            // as a missing resource, yields an empty string instead of crashing the page.
            val pushPlacement = remember(context) {
                try {
                    context.getString(R.string.t)
                } catch (_: Throwable) {
                    ""
                }
            }
            val oaidPlacement = remember(context) {
                try {
                    context.getString(R.string.o)
                } catch (_: Throwable) {
                    ""
                }
            }
            val openMangaPlacement = remember(context) {
                try {
                    context.getString(R.string.u)
                } catch (_: Throwable) {
                    ""
                }
            }

            // 根据占位是否为空展示状态信息
            val pushPlacementText = if (pushPlacement.isBlank()) "（未配置）" else pushPlacement
            // The "（未配置）" label is for display only; the buttons still pass the raw, possibly
            // empty, string to the ad managers.
            val openMangaPlacementText = if (openMangaPlacement.isBlank()) "（未配置）" else openMangaPlacement
            val oaidPlacementText = if (oaidPlacement.isBlank()) "（未配置）" else oaidPlacement
            // Shows pushPlacement under the reward Debug label, openMangaPlacement under the
            // reading-unlock label and oaidPlacement under the interstitial label;
            // openMangaPlacement is only displayed on this page.
            Text(
                text = "激励(Debug)：$pushPlacementText\n激励(阅读解锁)：$openMangaPlacementText\n插屏：$oaidPlacementText",
                color = Color(0xFF666666),
                fontSize = 12.sp
            )
            Spacer(modifier = Modifier.height(12.dp))

            // Requests a reward ad with pushPlacement in the "debug" scene and rewardedOnClose set
            // to false; each message the manager reports is appended to the log.
            Button(
                onClick = {
                    val act = activity
                    if (act == null) {
                        // A null activity appends this message and returns from the click without
                        // a request; copying activity into the local act lets the compiler treat
                        // it as non-null in the call below.
                        log.value = log.value + "\n未找到 Activity"
                        return@Button
                    }
                    RewardAdManager.requestAd(
                        activity = act,
                        placementId = pushPlacement,
                        scene = "debug",
                        rewardedOnClose = false,
                        callback = { msg ->
                            log.value = log.value + "\n" + msg
                        }
                    )
                },
                modifier = Modifier.fillMaxWidth()
                ,
                enabled = activity != null
            ) { Text("激励 · Debug（isDebug=true）") }

            Spacer(modifier = Modifier.height(8.dp))

            // Same null guard as the reward button, then requests an interstitial ad with
            // oaidPlacement in the "debug" scene, appending each manager message to the log.
            Button(
                onClick = {
                    val act = activity
                    if (act == null) {
                        log.value = log.value + "\n未找到 Activity"
                        return@Button
                    }
                    InterstitialAdManager.requestAd(
                        activity = act,
                        placementId = oaidPlacement,
                        scene = "debug",
                        callback = { msg -> log.value = log.value + "\n" + msg }
                    )
                },
                modifier = Modifier.fillMaxWidth()
                ,
                enabled = activity != null
            ) { Text("插屏 · 隐私后请求") }

            Spacer(modifier = Modifier.height(8.dp))

            // Opens the drama player through DramaNavigator with the fixed arguments
            // "drama_preview" and "2", regardless of ad state or whether an activity was found.
            Button(
                onClick = {
                    DramaNavigator.navigateToDramaPlayer(navController, "drama_preview", "2")
                },
                modifier = Modifier.fillMaxWidth()
            ) { Text("打开漫剧播放器（Debug）") }

            Spacer(modifier = Modifier.height(16.dp))

            // Reading log.value here makes each appended callback message recompose this text.
            Text(
                text = log.value,
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFF333333),
                fontSize = 12.sp
            )
        }
    }
}
