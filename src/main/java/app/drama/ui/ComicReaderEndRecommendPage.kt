/*
 * Shows the end-of-comic page after the last chapter is read: buttons to go back, a featured pick
 * and a "guess you like" grid. A numeric comicId counts as a server comic: the effect asks the
 * view model for a pick and refreshes the recommendation list. Any other id counts as a local
 * sample, handled through selectComic and removeComic. The page then reads only the view model's
 * detailState, chaptersState, loadingState and errorState, so it redraws as those change. Only
 * server comics get the "换一批" refresh.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.ads.ComicDetailViewModel
import app.common.Toaster
import app.navigation.AppRoutes
import app.navigation.ComicNavigation
import app.reader.ComicGridItem
import app.search2.SearchComicItem
import app.ui.components.LoadingIndicator
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import com.fendetra.view.R
import ui.comic.GuessYouLikeGrid

/**
 * 漫画尾页推荐 `comic_reader_end/{comicId}?finishedChapterId=`：读完最后一话后展示的精选推荐与猜你喜欢。
 */
@Composable
fun ComicReaderEndRecommendPage(
    navController: NavController,
    comicId: String,
    finishedChapterId: String,
    viewModel: ComicDetailViewModel,
) {
    // The white status and navigation bars with light-status-icon flag match the white page
    // background set below.
    SystemBarColors(statusBarColor = Color.White, lightStatusIcons = true, navigationBarColor = Color.White)
    val context = LocalContext.current
    // The id is trimmed before parsing, so " 1024 " counts as a server comic, while "sample_a" or
    // an empty id takes the local branch.
    val serverComic = comicId.trim().toLongOrNull() != null

    // Keyed on comicId, so the loads run once per id and not on every recomposition; a new id
    // starts them again.
    LaunchedEffect(comicId) {
        if (serverComic) {
            // Asked without a product id: the server picks a comic this viewer has not read yet.
            viewModel.fetchComic("")
            viewModel.refreshChapters(comicId)
        } else {
            // A local sample comic: the pick and the list come from the local pool.
            viewModel.selectComic(comicId)
            viewModel.removeComic(comicId)
        }
    }

    // A null pick hides the whole "精选推荐" block below.
    val pick = viewModel.detailState
    // Only SearchComicItem entries of chaptersState reach the grid; any other element type is
    // dropped by the safe cast.
    val items = viewModel.chaptersState.mapNotNull { (it as? SearchComicItem)?.toGridItem() }
    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        // The title bar's back arrow pops one entry off the back stack.
        TitleBarContent(
            title = "已读完",
            leftIconPainter = painterResource(R.mipmap.A),
            onBackClick = { navController.popBackStack() },
            modifier = Modifier.statusBarsPadding(),
        )
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
        ) {
            Spacer(Modifier.height(24.dp))
            Text(
                text = "你已读完最新一话，作者正在努力更新中",
                color = Color(0xFF333333),
                fontSize = 15.sp,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Passes the finished chapter id along, so the detail page is opened through the
                // restore route rather than a plain navigation.
                EndActionButton("返回详情") {
                    ComicNavigation.navigateToDetailRestore(navController, comicId, finishedChapterId)
                }
                // "重读本话" just pops this page, returning to whatever sits beneath it on the back
                // stack.
                EndActionButton("重读本话") { navController.popBackStack() }
            }
            // The block renders only after the view model has produced a pick.
            if (pick != null) {
                Spacer(Modifier.height(28.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ComicReaderEndRecommendSingletons.firstIconLambda()
                    Spacer(Modifier.width(6.dp))
                    Text("精选推荐", color = Color(0xFF333333), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.height(10.dp))
                // Tapping the pick opens the reader for pick.targetComicId at chapter "1", not at
                // the chapter just finished.
                Text(
                    text = pick.displayTitle,
                    color = Color(0xFFFF7700),
                    fontSize = 15.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFFFFF2EC))
                        .clickable { ComicNavigation.navigateToReader(navController, pick.targetComicId, "1") }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                )
            }
            Spacer(Modifier.height(28.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                ComicReaderEndRecommendSingletons.secondIconLambda()
                Spacer(Modifier.width(6.dp))
                Text("猜你喜欢", color = Color(0xFF333333), fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // The refresh link exists only for server comics; local samples have no server
                // list to reload.
                if (serverComic) {
                    Text(
                        text = "换一批",
                        color = Color(0xFF999999),
                        fontSize = 13.sp,
                        modifier = Modifier.clickable {
                            // The two callbacks turn an empty result or a failure into a toast;
                            // the context used is the one captured from LocalContext.
                            viewModel.loadChapters(
                                comicId,
                                onEmpty = { Toaster.show(context, "暂无更多推荐") },
                                onFailure = { Toaster.show(context, "加载失败，请重试") },
                            )
                        },
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            // Branch order matters: the spinner and the error text appear only while the list is
            // empty, so a refresh that is loading or failing keeps the old grid on screen. When
            // neither applies the grid is shown, even with no items, and a tap opens the comic's
            // detail route with launchSingleTop set.
            when {
                viewModel.loadingState && items.isEmpty() -> LoadingIndicator(Modifier.fillMaxWidth().height(120.dp))
                // Tapping the error text retries with refreshChapters, the same call the server
                // branch of the effect uses.
                viewModel.errorState && items.isEmpty() -> Text(
                    text = "加载失败，点击重试",
                    color = Color(0xFF999999),
                    fontSize = 14.sp,
                    modifier = Modifier.fillMaxWidth().clickable { viewModel.refreshChapters(comicId) }.padding(vertical = 24.dp),
                )
                else -> GuessYouLikeGrid(
                    items = items,
                    onItemClick = { item ->
                        navController.navigate(AppRoutes.comicDetailPath(item.comicId)) { launchSingleTop = true }
                    },
                )
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * An orange rounded pill; its whole padded area is the click target, because clickable comes
 * before padding.
 */
@Composable
private fun EndActionButton(text: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0xFFFF7700))
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = Color.White, fontSize = 14.sp)
    }
}

/**
 * Copies the matching fields one to one and leaves tag and tagBrush null for every recommended
 * item.
 */
private fun SearchComicItem.toGridItem(): ComicGridItem = ComicGridItem(
    id = id,
    title = title,
    categoryLine = categoryLine,
    tag = null,
    tagBrush = null,
    coverImageUrl = coverImageUrl,
    productType = productType,
)
