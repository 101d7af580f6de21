/*
 * Hosts the four main tabs, the bottom bar, and routing for card taps and module jumps. The tab
 * choice is saveable and goes through selectTab, which also counts entries into Mine. A pending
 * tab or welfare landing from PendingNavigation is taken at first composition, on every ON_RESUME,
 * and on each tabEvents emission. MinePage's refresh key is the saved-state nonce plus the Mine
 * visit count, so it changes on either one.
 */
package app.drama.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import app.navigation.AppJumpOptions
import app.navigation.AppJumpRequest
import app.navigation.AppRoutes
import app.navigation.ComicNavigation
import app.navigation.DramaNavigator
import app.navigation.Landing
import app.navigation.PendingNavigation
import app.navigation.navigateRequestExt
import app.reader.ComicGridItem
import app.reading.HistoryManager
import app.store.NotificationStatus
import app.ui.components.RequestNotificationPermissionEffect
import com.fendetra.view.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Main tab indices (as DeepLinkRouter and PendingNavigation use them). */
private const val TAB_HOME = 0
/**
 * These indices must match the order of mainTabs and the bar's selectedIndex.
 */
private const val TAB_WELFARE = 1
private const val TAB_BOOKSHELF = 2
private const val TAB_MINE = 3

/** The four bottom-bar tabs, in index order. */
internal val mainTabs = listOf(
    XianyuTab("首页", R.mipmap.ic_tab_home),
    XianyuTab("福利", R.mipmap.ic_tab_welfare),
    XianyuTab("书架", R.mipmap.ic_tab_bookshelf),
    XianyuTab("我的", R.mipmap.ic_tab_mine),
)

/**
 * 主页：首页 / 福利 / 书架 / 我的 四个 Tab 与底部导航。
 * - 外部跳转写入的待处理 Tab、福利落地页在进入、回到前台及收到通知时取出；
 * - 「我的」未读数在切到该 Tab 或 main 入口的 `mine_unread_count_refresh_nonce` 变化时刷新；
 * - 未成年人模式开启时首页换成青少年模式首页。
 */
@Composable
fun MainPage(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // rememberSaveable runs this initializer only when nothing is saved, so the pending tab is
    // taken only on first creation.
    var selectedTab by rememberSaveable { mutableIntStateOf(PendingNavigation.takePendingTab() ?: TAB_HOME) }
    // Center is used when nothing is pending; the landing is not saved across recreation.
    var landing by remember { mutableStateOf(PendingNavigation.takePendingLanding() ?: Landing.Center) }
    // showHistory is set by Mine's history link and forces the history sub-tab, while historyTab
    // is the user's own sub-tab pick.
    var showHistory by remember { mutableStateOf(false) }
    var historyTab by remember { mutableStateOf(false) }
    // Added to the nonce so every entry into Mine gives MinePage a new refreshNonce.
    var mineVisits by remember { mutableIntStateOf(0) }
    var minorMode by remember { mutableStateOf(NotificationStatus.isEnabled(context)) }

    // Home to Mine increments the count, while tapping Mine while already on Mine does not.
    fun selectTab(tab: Int) {
        if (tab == TAB_MINE && selectedTab != TAB_MINE) mineVisits++
        selectedTab = tab
    }

    // The tab is applied first, so a pending landing taken in the same call always ends on the
    // welfare tab.
    fun consumePending() {
        PendingNavigation.takePendingTab()?.let { selectTab(it) }
        PendingNavigation.takePendingLanding()?.let {
            landing = it
            selectTab(TAB_WELFARE)
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so the observer moves when the owner changes and is removed on dispose.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                consumePending()
                // The password pages switch minor mode; it is read again whenever main shows.
                NotificationStatus.sync(context)
                minorMode = NotificationStatus.isEnabled(context)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    LaunchedEffect(Unit) {
        // Each emission only triggers consumePending; the emitted value is not used.
        PendingNavigation.tabEvents.collect { consumePending() }
    }

    // If "main" is not on the back stack, getBackStackEntry throws and a constant flow of 0 is
    // used, so only Mine visits change the key.
    val nonceFlow: StateFlow<Int> = remember(navController) {
        runCatching { navController.getBackStackEntry("main").savedStateHandle.getStateFlow("mine_unread_count_refresh_nonce", 0) }
            .getOrElse { MutableStateFlow(0) }
    }
    val refreshNonce by nonceFlow.collectAsState()

    // Remembered once; its callbacks change tab state only through selectTab and landing.
    val jumpOptions = remember {
        AppJumpOptions(
            onSwitchMainTab = { selectTab(it) },
            onSwitchEarnLanding = {
                landing = it
                selectTab(TAB_WELFARE)
            },
        )
    }

    // Every card opens through DramaNavigator: dramas go to the player, other works to the reader.
    val openWork: (ComicGridItem) -> Unit = { item ->
        DramaNavigator.openComicOrDrama(scope, context, navController, item.comicId, item.productType) {
            // The non-drama path opens the item's first chapter in the reader.
            ComicNavigation.navigateToItemFirstChapter(navController, item)
        }
    }
    // A module jump to a drama (numeric id, product type 2) opens the player; any other jump is routed.
    val onAppJump: (AppJumpRequest) -> Unit = { request ->
        val dramaId = DramaNavigator.resolveComicId(request)
        DramaNavigator.openComicOrDrama(scope, context, navController, dramaId.orEmpty(), request.productType.takeIf { dramaId != null }) {
            // A request that doesn't open the player is routed with jumpOptions, so jumps can also
            // switch main tabs or the welfare landing.
            navController.navigateRequestExt(request, jumpOptions)
        }
    }

    // Notification permission is not requested while minor mode is on.
    RequestNotificationPermissionEffect(enabled = !minorMode)

    Column(Modifier.fillMaxSize()) {
        Box(Modifier.fillMaxWidth().weight(1f)) {
            when (selectedTab) {
                // In minor mode the home tab is replaced, and exiting needs the password page in
                // "close" mode.
                TAB_HOME -> if (minorMode) {
                    MinorModeHomeContent(
                        onExitClick = {
                            navController.navigate(AppRoutes.minorModePasswordPath("close")) { launchSingleTop = true }
                        },
                        onItemClick = openWork,
                    )
                } else {
                    HomeTabPage(navController, onAppJump = onAppJump, onOpenWork = openWork)
                }
                TAB_WELFARE -> WelfareCenterPage(
                    navController,
                    landing,
                    onSwitchMainTab = jumpOptions.onSwitchMainTab,
                    onSwitchEarnLanding = jumpOptions.onSwitchEarnLanding,
                )
                // 书架 / 历史 sub-tabs: the shelf (its "编辑" opens bookshelf_edit) and the reading history
                // (whose "编辑" opens history_edit).
                TAB_BOOKSHELF -> Column(Modifier.fillMaxSize()) {
                    // The history sub-tab shows when the user picked it or when Mine's history
                    // link asked for it.
                    val onHistory = historyTab || showHistory
                    Row(Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 16.dp, vertical = 10.dp)) {
                        // A tap sets the user's pick and clears showHistory. After the Mine link,
                        // tapping 书架 therefore really shows the shelf.
                        listOf("书架" to false, "历史" to true).forEach { (label, history) ->
                            Text(label, fontSize = if (onHistory == history) 18.sp else 15.sp, fontWeight = if (onHistory == history) FontWeight.Bold else FontWeight.Normal,
                                modifier = Modifier.padding(end = 20.dp).clickable { historyTab = history; showHistory = false })
                        }
                        Spacer(Modifier.weight(1f))
                        // The edit entry appears only on the history sub-tab, and only when there
                        // is history to edit.
                        if (onHistory && HistoryManager.items.isNotEmpty()) {
                            Text("编辑", fontSize = 14.sp, modifier = Modifier.clickable { navController.navigate("history_edit") })
                        }
                    }
                    Box(Modifier.fillMaxWidth().weight(1f)) {
                        // key(showHistory) rebuilds the history page when the flag flips, so
                        // initialShowHistoryGrid takes effect again.
                        if (onHistory) androidx.compose.runtime.key(showHistory) {
                            BookshelfHistoryTabPage(navController, initialShowHistoryGrid = showHistory)
                        } else {
                            BookshelfPage(null, 0.dp, navController, null, { navController.navigate("bookshelf_edit") }, true)
                        }
                    }
                }
                else -> MinePage(
                    navController,
                    refreshNonce = refreshNonce + mineVisits,
                    onOpenHistory = {
                        showHistory = true
                        selectTab(TAB_BOOKSHELF)
                    },
                )
            }
        }
        // A bar tap on Bookshelf drops the Mine link's override and returns to the user's own
        // sub-tab pick.
        BottomBar(
            tabs = mainTabs,
            selectedIndex = selectedTab,
            onTabSelected = { tab ->
                if (tab == TAB_BOOKSHELF) showHistory = false
                selectTab(tab)
            },
        )
    }
}
