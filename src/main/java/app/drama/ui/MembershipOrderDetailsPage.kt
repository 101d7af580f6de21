/*
 * Shows a paged list of membership orders from OrderService, with pull-to-refresh,
 * scroll-triggered loading of further pages, and an empty or error state that offers a retry. The
 * page keeps the orders, server total, current page, three loading flags and an error message in
 * remembered state. Every load goes through loadOrders: a first effect and refresh() fetch page 1
 * and replace the list, while loadMore() fetches the next page and appends it. A second effect
 * watches the last visible row and calls loadMore near the end. In inspection mode, sample orders
 * are shown and no request is made.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.order.AppOrderListItemDto
import app.order.displayOrderNo
import app.order.displayPaymentNo
import app.order.displayTradeNo
import app.order.formatAmount
import app.order.orderStatusText
import app.order2.OrderService
import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator
import app.ui.components.NavBarInset
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import api.ApiCalls
import com.fendetra.view.R
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

private val backgroundColor = Color(0xFFF5F5F5)
private val primaryTextColor = Color(0xFF333333)
private val subtitleColor = Color(0xFF999999)
private val accentColor = Color(0xFFFF7700)
/**
 * Used only when isPreview is true, by both the first effect and refresh(), so previews have rows
 * to show.
 */
private val sampleOrders = listOf(
    AppOrderListItemDto(
        orderNo = "ORD202607121200001",
        orderStatus = 4,
        goodsNameSnapshot = "月度会员",
        payAmount = 18.0,
        createTime = "2025-10-20 15:06:00"
    ),
    AppOrderListItemDto(
        orderNo = "ORD202607121200002",
        orderStatus = 1,
        goodsNameSnapshot = "季度会员",
        payAmount = 48.0,
        createTime = "2025-10-20 15:06:00"
    )
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MembershipOrderDetailsPage(navController: NavController) {
    val isPreview = LocalInspectionMode.current
    val coroutineScope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    var orders by remember { mutableStateOf<List<AppOrderListItemDto>>(emptyList()) }
    var total by remember { mutableLongStateOf(0L) }
    var page by remember { mutableIntStateOf(0) }
    // Keyed on isPreview so a real screen starts in the loading state and shows the centered
    // spinner before the first effect runs, while a preview starts without it.
    var loading by remember(isPreview) { mutableStateOf(!isPreview) }
    var refreshing by remember { mutableStateOf(false) }
    var loadingMore by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Worked out again on each recomposition. For example, with total 25 and 20 orders it is true,
    // and after the next page brings 5 more it becomes false. A zero total or an empty list also
    // turns paging off.
    val canLoadMore = orders.isNotEmpty() && total > 0 && orders.size < total

    // Any exception from queryStatus reaches the caller before state is written, so a failed
    // request leaves orders and page as they were. The response pair carries the page's items
    // first and the server total second.
    suspend fun loadOrders(nextPage: Int, append: Boolean) {
        val response = OrderService.queryStatus(nextPage)
        total = response.second.toLong()
        orders = if (append) {
            // Merges old and new rows and keeps only the first order for each orderNo. For
            // example, [A, B] plus [B, C] gives [A, B, C]. Orders whose orderNo is null share the
            // single null entry, so only the first of them is kept.
            val knownOrderNos = hashSetOf<String?>()
            (orders + response.first).filter { knownOrderNos.add(it.orderNo) }
        } else {
            response.first
        }
        // Advanced only after a successful fetch, so a failed loadMore asks for the same page
        // number again next time.
        page = nextPage
        errorMessage = null
    }

    // Reloads from page 1 and replaces the list. It serves both the pull-to-refresh gesture and
    // the retry button of the empty state.
    fun refresh() {
        if (isPreview) {
            orders = sampleOrders
            total = sampleOrders.size.toLong()
            page = 1
            loading = false
            errorMessage = null
            return
        }
        // Set before the coroutine starts, so loadMore's guard rejects appends while this reload
        // is in flight.
        refreshing = true
        coroutineScope.launch {
            try {
                loadOrders(nextPage = 1, append = false)
            } catch (error: Throwable) {
                errorMessage = ApiCalls.errorMessage(error, "加载失败")
                // Clearing the list on failure routes the screen to the empty state, where
                // errorMessage is shown as the subtitle.
                orders = emptyList()
                total = 0
                page = 0
            } finally {
                refreshing = false
                // Also ends the initial loading state in case this refresh finishes before the
                // first effect does.
                loading = false
            }
        }
    }

    // Returns early while any load is running or there is nothing left to fetch. A failure here
    // keeps the rows already loaded and only records errorMessage.
    fun loadMore() {
        if (isPreview || loadingMore || refreshing || !canLoadMore) return
        loadingMore = true
        coroutineScope.launch {
            try {
                loadOrders(nextPage = page + 1, append = true)
            } catch (error: Throwable) {
                errorMessage = ApiCalls.errorMessage(error, "加载失败")
            } finally {
                loadingMore = false
            }
        }
    }

    // Runs once for each value of isPreview. It resets the state and loads page 1 without setting
    // refreshing, so the centered spinner shows instead of the pull-to-refresh indicator.
    LaunchedEffect(isPreview) {
        if (isPreview) {
            orders = sampleOrders
            total = sampleOrders.size.toLong()
            page = 1
            loading = false
            errorMessage = null
            return@LaunchedEffect
        }
        errorMessage = null
        page = 0
        loading = true
        orders = emptyList()
        total = 0
        try {
            loadOrders(nextPage = 1, append = false)
        } catch (error: Throwable) {
            errorMessage = ApiCalls.errorMessage(error, "加载失败")
            orders = emptyList()
            total = 0
            page = 0
        } finally {
            loading = false
        }
    }

    // Loads the next page once the last visible item is within six items of the end.
    LaunchedEffect(listState, canLoadMore, loadingMore, refreshing, loading, orders.size) {
        // Any change in the effect's keys restarts collection and emits the current index again.
        // This rechecks the condition after a load ends even if the user has not scrolled. With 20
        // orders the trigger index is 14. When nothing is visible the index falls back to 0.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .distinctUntilChanged()
            .collect { lastVisibleIndex ->
                if (!loading &&
                    !refreshing &&
                    !loadingMore &&
                    canLoadMore &&
                    orders.isNotEmpty() &&
                    lastVisibleIndex >= (orders.size - 6).coerceAtLeast(0)
                ) {
                    // loadMore applies its own guards again, so a repeated trigger while a request
                    // is in flight does nothing.
                    loadMore()
                }
            }
    }

    SystemBarColors(statusBarColor = Color.White, lightStatusIcons = true)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .statusBarsPadding()
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
        ) {
            val backIcon = painterResource(R.mipmap.A)
            TitleBarContent(
                title = "订单明细",
                leftIconPainter = backIcon,
                onBackClick = { navController.popBackStack() },
            )
        }

        Box(modifier = Modifier.fillMaxSize()) {
            // The spinner shows only while loading with no rows. An empty list after loading shows
            // the empty state, with a different title when errorMessage is set. In all other cases
            // the list shows, so rows stay visible during a refresh.
            when {
                loading && orders.isEmpty() -> LoadingIndicator(Modifier.align(Alignment.Center))
                !loading && orders.isEmpty() -> DukeEmptyState(
                    if (errorMessage != null) stringResource(R.string.e) else stringResource(R.string.d),
                    modifier = Modifier.fillMaxSize(),
                    iconRes = R.mipmap.F0,
                    imageWidth = 200.dp,
                    imageHeight = 160.dp,
                    subtitle = errorMessage,
                    showAction = true,
                    actionText = stringResource(R.string.h),
                    onAction = ::refresh
                )
                else -> PullToRefreshBox(
                    isRefreshing = refreshing,
                    onRefresh = ::refresh,
                    modifier = Modifier.fillMaxSize()
                ) {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(
                            start = 16.dp,
                            top = 12.dp,
                            end = 16.dp,
                            bottom = 12.dp + NavBarInset.height()
                        ),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Keys rows by orderNo and falls back to the hash code when it is null.
                        // The merge in loadOrders keeps orderNo keys unique within the list.
                        items(
                            items = orders,
                            key = { order -> order.orderNo ?: order.hashCode().toString() }
                        ) { order ->
                            OrderDetailCard(order = order)
                        }
                        // Footer spinner shown while the next page loads. Its fixed key stays
                        // apart from the order keys.
                        if (loadingMore) item(key = "loading_more") { LoadingIndicator() }
                    }
                }
            }
        }
    }
}

/**
 * Draws one order as a white card with rounded corners: order number and status in the top row,
 * trade number and amount in bold below, and the payment number under them. All texts come from
 * the app.order formatting extensions.
 */
@Composable
fun OrderDetailCard(order: AppOrderListItemDto) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = order.displayOrderNo(),
                color = subtitleColor,
                fontSize = 12.sp
            )
            Text(
                text = order.orderStatusText(),
                color = accentColor,
                fontSize = 12.sp
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = order.displayTradeNo(),
                color = primaryTextColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = order.formatAmount(),
                color = primaryTextColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = "订单号: ${order.displayPaymentNo()}",
            color = subtitleColor,
            fontSize = 12.sp
        )
    }
}
