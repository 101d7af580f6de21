/*
 * Shows a paged list of system messages with per-item and mark-all read actions, holding all
 * screen state in remembered Compose states that the composable passes to private top-level
 * helpers. One LaunchedEffect calls reloadPages for page 1. A second watches the last visible list
 * index and calls loadMoreIfNeeded to append the next page. Both go through loadPage, which writes
 * the list, total, page number and error together. markItemAsRead and markAllAsRead change the
 * list locally and call ItemRepository in the shared coroutine scope; in inspection mode the
 * helpers skip the network and fill the page from SystemMessageRepository.previewMessages().
 */
package app.drama.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.common.Toaster
import app.feed.ItemRepository
import app.image.AppNetworkImage
import app.message.SystemMessage
import app.message.SystemMessageRepository
import app.message.hasJumpAction
import app.message.markAsRead
import app.navigation.AppJumpRequest
import app.navigation.incrementMineUnreadRefresh
import app.navigation.navigateRequestExt
import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator
import app.ui.components.NavBarInset
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import api.errorMessage
import com.fendetra.view.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Owns every piece of page state and reads it on recomposition, while the helpers below write to
 * it from coroutines launched in the remembered scope, which is cancelled when the page leaves
 * composition.
 */
@Composable
fun SystemMessagesPage(
    navController: NavController,
) {
    val isInPreview = LocalInspectionMode.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val messages = remember {
        mutableStateOf<List<SystemMessage>>(emptyList())
    }
    val totalCount = remember {
        mutableLongStateOf(0L)
    }
    val currentPage = remember {
        mutableIntStateOf(0)
    }
    // Starts true outside preview so the first frame shows the loading indicator rather than the
    // empty state before the fetch coroutine has run.
    val isLoading = remember(isInPreview) {
        mutableStateOf(!isInPreview)
    }
    val isLoadingMore = remember {
        mutableStateOf(false)
    }
    val isMarkingAllRead = remember {
        mutableStateOf(false)
    }
    val errorMessage = remember {
        mutableStateOf<String?>(null)
    }
    // Recomputes only when the list changes; it gates both the title bar action and the early
    // return in markAllAsRead.
    val hasUnread = remember {
        derivedStateOf { messages.value.any { !it.read } }
    }
    val messageCount = messages.value.size
    val totalValue = totalCount.longValue
    // True only while some messages are loaded and fewer than the server total. Example: 20 loaded
    // of 45 gives true, 45 of 45 gives false, and a total of 0 gives false whatever the list
    // holds.
    val canLoadMore = remember(messageCount, totalValue) {
        derivedStateOf {
            messages.value.isNotEmpty() && totalCount.longValue > 0L && messages.value.size < totalCount.longValue
        }
    }

    // Keyed on isInPreview, so it runs once per page instance; the preview branch sets the same
    // values as the preview branch of reloadPages.
    LaunchedEffect(isInPreview) {
        if (isInPreview) {
            messages.value = SystemMessageRepository.previewMessages()
            totalCount.longValue = messages.value.size.toLong()
            currentPage.intValue = 1
            isLoading.value = false
            errorMessage.value = null
            return@LaunchedEffect
        }
        reloadPages(isInPreview, scope, messages, totalCount, currentPage, isLoading, errorMessage)
    }

    // The callback runs only when the page leaves composition, so any read marks made here come
    // before the call, and it is skipped in preview.
    DisposableEffect(navController) {
        onDispose {
            if (!isInPreview) {
                navController.incrementMineUnreadRefresh()
            }
        }
    }

    // Loads the next page once the last visible item comes within four items of the end.
    LaunchedEffect(listState, canLoadMore.value, isLoadingMore.value, isLoading.value, messages.value.size) {
        // Because the effect keys include the loading flags and list size, it restarts when a page
        // arrives or a load ends, and the new flow re-emits the current index at once. If the user
        // is still near the end, the next page is asked for without more scrolling. Example: with
        // 20 messages loadMoreIndex is 16, so a last visible index of 16 or more triggers a load.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .distinctUntilChanged()
            .collect { lastVisibleIndex ->
                val loadMoreIndex = maxOf(messages.value.size - 4, 0)
                // These flags are read when each index is emitted, not when the effect starts, so
                // a load that begins between emissions blocks a second request.
                if (!isLoading.value && !isLoadingMore.value && canLoadMore.value && messages.value.isNotEmpty() &&
                    lastVisibleIndex >= loadMoreIndex
                ) {
                    loadMoreIfNeeded(
                        isInPreview,
                        scope,
                        isLoadingMore,
                        canLoadMore,
                        currentPage,
                        totalCount,
                        messages,
                        errorMessage,
                        context,
                    )
                }
            }
    }

    SystemBarColors(
        statusBarColor = Color.White,
        lightStatusIcons = true,
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorBgWarm)
            .statusBarsPadding(),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White),
        ) {
            // The subtitle acts as the mark-all-read button; it is disabled when nothing is unread
            // or a mark-all request is in flight.
            TitleBarContent(
                title = "消息",
                leftIconPainter = painterResource(R.mipmap.A),
                onBackClick = { navController.popBackStack() },
                subtitle = "全部已读",
                showSubtitle = true,
                showDivider = true,
                onSubtitleClick = {
                    markAllAsRead(isInPreview, scope, isMarkingAllRead, hasUnread, messages, context)
                },
                actionEnabled = hasUnread.value && !isMarkingAllRead.value,
            )
        }
        Box(
            modifier = Modifier.fillMaxSize(),
        ) {
            // Three cases. The spinner shows only while loading with an empty list. The empty
            // state shows once loading ends with no messages, whether because of a failure or a
            // genuinely empty inbox. In every other case the list shows, including while a reload
            // runs over messages already on screen.
            if (isLoading.value && messages.value.isEmpty()) {
                LoadingIndicator(
                    modifier = Modifier.align(Alignment.Center),
                )
            } else if (!isLoading.value && messages.value.isEmpty()) {
                // The heading resource depends on whether errorMessage is set, and the error text
                // shows as the subtitle. The action reloads from page 1.
                DukeEmptyState(
                    message = stringResource(if (errorMessage.value != null) R.string.e else R.string.d),
                    modifier = Modifier.fillMaxSize(),
                    iconRes = R.mipmap.F0,
                    imageWidth = 343.dp,
                    imageHeight = 107.dp,
                    subtitle = errorMessage.value,
                    actionText = stringResource(R.string.h),
                    showAction = true,
                    onAction = {
                        reloadPages(isInPreview, scope, messages, totalCount, currentPage, isLoading, errorMessage)
                    },
                )
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(
                        start = 16.dp,
                        top = 12.dp,
                        end = 16.dp,
                        bottom = 12.dp + NavBarInset.height(),
                    ),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // A tap marks the message read before navigating, so the unread dot clears
                    // even when openMessageDetail returns without navigating.
                    items(messages.value, key = { it.id }) { message ->
                        SystemMessageCard(
                            message = message,
                            onClick = {
                                markItemAsRead(isInPreview, scope, messages, context, message)
                                navController.openMessageDetail(message)
                            },
                        )
                    }
                    // The footer spinner is a list item with a fixed key, so it appears below the
                    // last card only while loadMoreIfNeeded is running.
                    if (isLoadingMore.value) {
                        item(key = "loading_more") {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 12.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                LoadingIndicator()
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Fetches one page and applies it. If fetchItems throws, none of the assignments below run, so the
 * states keep their old values and the caller's runCatching decides what to reset. The returned
 * pair holds the page's messages first and the server total second.
 */
private suspend fun loadPage(
    totalCount: MutableLongState,
    messages: MutableState<List<SystemMessage>>,
    currentPage: MutableIntState,
    errorMessage: MutableState<String?>,
    page: Int,
    append: Boolean,
) {
    val result = ItemRepository.fetchItems(page = page)
    totalCount.longValue = result.second.toLong()
    // Append adds the new page after the existing list, and replace discards it. Example: 20 held
    // plus a page of 20 gives 40 in append mode, or 20 in replace mode.
    messages.value = if (append) messages.value + result.first else result.first
    currentPage.intValue = page
    errorMessage.value = null
}

/**
 * Optimistic update: the matching message is marked read in the list at once, then the server call
 * runs in the background. On failure only a toast is shown, and the list keeps the read mark.
 * Already-read messages and preview mode return early, so no request is sent for them.
 */
private fun markItemAsRead(
    isInPreview: Boolean,
    scope: CoroutineScope,
    messages: MutableState<List<SystemMessage>>,
    context: Context,
    message: SystemMessage,
) {
    if (isInPreview || message.read) return
    messages.value = messages.value.map { if (it.messageId == message.messageId) it.markAsRead() else it }
    scope.launch {
        runCatching {
            ItemRepository.removeItems(listOf(message.messageId), message.messageSource)
        }.onFailure { error ->
            Toaster.show(context, error.errorMessage("标记已读失败"))
        }
    }
}

/**
 * Sends a single clearItem request for all messages. The local list is marked read only after that
 * call returns, and isMarkingAllRead keeps a second tap from starting another request while one is
 * in flight.
 */
private fun markAllAsRead(
    isInPreview: Boolean,
    scope: CoroutineScope,
    isMarkingAllRead: MutableState<Boolean>,
    hasUnread: State<Boolean>,
    messages: MutableState<List<SystemMessage>>,
    context: Context,
) {
    if (isInPreview || isMarkingAllRead.value || !hasUnread.value) return
    isMarkingAllRead.value = true
    scope.launch {
        runCatching {
            ItemRepository.clearItem(null)
            // Inside runCatching, so a failed request leaves every message's read flag as it was
            // and only shows a toast.
            messages.value = messages.value.map { it.markAsRead() }
        }.onFailure { error ->
            Toaster.show(context, error.errorMessage("全部已读失败"))
        }
        // Placed after runCatching, which absorbs the failure, so the flag is cleared on both
        // success and failure.
        isMarkingAllRead.value = false
    }
}

/**
 * Replaces the whole list with page 1. It is used for the first load and for the retry action on
 * the empty state. Preview mode fills the list synchronously and never launches a coroutine.
 */
private fun reloadPages(
    isInPreview: Boolean,
    scope: CoroutineScope,
    messages: MutableState<List<SystemMessage>>,
    totalCount: MutableLongState,
    currentPage: MutableIntState,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
) {
    if (isInPreview) {
        messages.value = SystemMessageRepository.previewMessages()
        totalCount.longValue = messages.value.size.toLong()
        currentPage.intValue = 1
        isLoading.value = false
        errorMessage.value = null
        return
    }
    scope.launch {
        isLoading.value = true
        errorMessage.value = null
        runCatching {
            loadPage(totalCount, messages, currentPage, errorMessage, page = 1, append = false)
        }.onFailure { error ->
            messages.value = emptyList()
            totalCount.longValue = 0L
            currentPage.intValue = 0
            errorMessage.value = error.errorMessage("加载失败")
        }
        isLoading.value = false
    }
}

/**
 * Appends page currentPage + 1. A failure only shows a toast and leaves the list, total and page
 * number untouched. The next trigger from the scroll effect therefore asks for the same page
 * again.
 */
private fun loadMoreIfNeeded(
    isInPreview: Boolean,
    scope: CoroutineScope,
    isLoadingMore: MutableState<Boolean>,
    canLoadMore: State<Boolean>,
    currentPage: MutableIntState,
    totalCount: MutableLongState,
    messages: MutableState<List<SystemMessage>>,
    errorMessage: MutableState<String?>,
    context: Context,
) {
    if (isInPreview || isLoadingMore.value || !canLoadMore.value) return
    // Set synchronously, before the coroutine starts, so a scroll emission arriving in the
    // meantime hits the guard above.
    isLoadingMore.value = true
    scope.launch {
        runCatching {
            // Example: after pages 1 and 2 are loaded, currentPage is 2, so this asks for page 3.
            // loadPage then sets currentPage to 3 only if the fetch succeeds.
            loadPage(totalCount, messages, currentPage, errorMessage, page = currentPage.intValue + 1, append = true)
        }.onFailure { error ->
            Toaster.show(context, error.errorMessage("加载失败"))
        }
        isLoadingMore.value = false
    }
}

/**
 * Messages without a jump action are ignored. Otherwise the request is built from the message's
 * jump type, target and title.
 */
private fun NavController.openMessageDetail(
    message: SystemMessage,
) {
    if (!message.hasJumpAction) return
    navigateRequestExt(
        AppJumpRequest.fromMessage(message.jumpType, message.jumpTarget, message.title),
    )
}

/**
 * Card layout: an optional banner, a title row with an unread dot, up to four lines of content,
 * and a footer row. Unread messages get the dot and a bold title; read messages drop the dot and
 * use medium weight.
 */
@Composable
private fun SystemMessageCard(
    message: SystemMessage,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White),
    ) {
        message.bannerImageUrl?.let {
            SystemMessageCoverImage(it, message.title)
        }
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 12.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The 8dp dot and the 8dp spacer appear together, so the title shifts right by
                // 16dp only for unread messages.
                if (!message.read) {
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(colorBgRed),
                    )
                    Spacer(modifier = Modifier.size(8.dp))
                }
                Text(
                    modifier = Modifier.weight(1f),
                    text = message.title,
                    color = colorBgCool,
                    fontSize = 16.sp,
                    fontWeight = if (message.read) FontWeight.Medium else FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            if (message.content.isNotEmpty()) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = message.content,
                    color = colorBgGreen,
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                    maxLines = 4,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The footer shows if either a jump type label or a jump action exists. The weighted
        // spacer pushes the detail hint to the right edge, even when no label sits on the left.
        if (!message.jumpType.isNullOrEmpty() || message.hasJumpAction) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(colorDivider),
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (!message.jumpType.isNullOrEmpty()) {
                    Text(
                        text = message.jumpType,
                        color = colorBgPurple,
                        fontSize = 14.sp,
                    )
                }
                Spacer(modifier = Modifier.weight(1f))
                if (message.hasJumpAction) {
                    Text(
                        text = "查看详情 >",
                        color = colorBgPurple,
                        fontSize = 12.sp,
                    )
                }
            }
        }
    }
}

/**
 * The loading and failure states both show the same placeholder. The loaded image is cropped to
 * fill, and the top corners are rounded to match the card's 8dp shape.
 */
@Composable
private fun SystemMessageCoverImage(
    url: String,
    title: String,
) {
    AppNetworkImage(
        url = url,
        contentDescription = title,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)),
        loading = { SystemMessageCoverPlaceholder() },
        success = { state ->
            Image(
                painter = state.painter,
                contentDescription = null,
                contentScale = ContentScale.Crop,
            )
        },
        failure = { SystemMessageCoverPlaceholder() },
        alignment = Alignment.TopCenter,
    )
}

/**
 * Full width with a 2:1 aspect ratio, so a 343dp-wide card reserves a 171.5dp-tall block while the
 * image loads or after it fails.
 */
@Composable
internal fun SystemMessageCoverPlaceholder() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(2f)
            .background(colorDivider),
    )
}

/**
 * Palette for this file: the page background, title text, body text, footer text, the unread dot,
 * and the divider and placeholder fill, in that order.
 */
private val colorBgWarm = Color(0xFFF5F5F5)
private val colorBgCool = Color(0xFF333333)
private val colorBgGreen = Color(0xFF666666)
private val colorBgPurple = Color(0xFF999999)
private val colorBgRed = Color(0xFFFF6B00)
private val colorDivider = Color(0xFFEEEEEE)
