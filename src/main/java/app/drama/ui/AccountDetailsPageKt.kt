/*
 * Shows an account ledger screen: a gradient header with coin and cash balances, and a white card
 * whose two tabs list coin and cash records in pages of 15. All state lives in remembered
 * MutableState holders created in AccountDetailsPage. These holders are passed into small
 * top-level accessors and suspend loaders, so each loader writes its results straight into shared
 * state and recomposition picks them up. A tab's first page loads once, when the tab is first
 * shown. Later pages are appended by loadMore when the last row scrolls into view, and
 * pull-to-refresh clears the tab, then reloads the summary and page one. In layout preview the
 * network is skipped and fixed sample records are paged instead.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import app.common.Toaster
import api.errorMessage
import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import app.welfare.AccountDetailsFlowItem
import app.welfare.WelfareApi
import app.welfare.fromCashChange
import app.welfare.fromCoinChange
import app.welfare.prefixCashHint
import app.welfare.toTierInfo
import app.drama.ui.AccountTab as FlowType
import com.fendetra.view.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Light grey fill behind the whole page; the gradient header and the white card are drawn on top
 * of it.
 */
private val pageBackground = Color(0xFFF5F5F5)

private val whiteColor = Color.White

/**
 * White at about 60% alpha, used for the exchange hint line under the two balances.
 */
private val subtextColor = Color(0x99FFFFFF)

/**
 * First colour stop of the header gradient; buildHeaderGradient blends it into gradientMid over
 * the first 45% of the diagonal.
 */
private val gradientStart = Color(0xFFF37E3B)

private val gradientMid = Color(0xFFFE5967)

/**
 * Height of the gradient backdrop only; the title, balances and card are laid over it in the same
 * Box rather than placed below it.
 */
private val headerHeight = 300.dp

/**
 * Text colour for the selected tab label and for each record title.
 */
private val accentColor = Color(0xFF333333)

private val mutedTextColor = Color(0xFF999999)

/**
 * Colour of the signed amount at the right of each record row.
 */
private val amountColor = Color(0xFFFF7700)

private val zeroDp = 0.dp

/**
 * Rounds only the top two corners of the white card that holds the tabs and the list.
 */
private val cardShape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)

private val cardMaxHeight = 520.dp

/**
 * Stacks a small white label over a large bold white value for the header; the caller gives it
 * weight 1, so the coin and cash columns split the row evenly.
 */
@Composable
private fun EarningsHeaderColumn(modifier: Modifier = Modifier, label: String, value: String, style: TextStyle) {
    Column(
        verticalArrangement         = Arrangement.Top,
        horizontalAlignment         = Alignment.Start,
        modifier                    = modifier
    ) {
        Text(
            text = label,
            color = whiteColor,
            fontSize = 12.sp,
            style = style
        )

        Spacer(Modifier.height(8.dp))

        Text(
            text = value,
            color = whiteColor,
            fontSize = 30.sp,
            fontWeight = FontWeight.Bold,
            style = style
        )
    }
}

@Composable
private fun AccountDetailsTabRow(tab: FlowType, onCoin: () -> Unit, onCash: () -> Unit) {
    // Turning off includeFontPadding drops Android's extra space above and below the glyphs, so
    // the padding set below is the real spacing.
    val style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))

    Row(
        verticalAlignment    = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
        modifier             = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
    ) {

        // Selection is derived from tab on each recomposition; the row keeps no state of its own,
        // and a tap only calls back so the page can update selectedTabState.
        val isCoin = tab == FlowType.Coin
        val isCash = tab == FlowType.Cash

        // Each label takes half the width. Because clickable comes before padding in the chain,
        // the padded area is part of the touch target.
        Text(
            text = "金币明细",
            color = if (isCoin) accentColor else mutedTextColor,
            fontSize = 14.sp,
            fontWeight = if (isCoin) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = onCoin)
                .padding(vertical = 10.dp)
                .padding(horizontal = 4.dp),
            style = style
        )

        Text(
            text = "现金记录",
            color = if (isCash) accentColor else mutedTextColor,
            fontSize = 14.sp,
            fontWeight = if (isCash) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = onCash)
                .padding(vertical = 10.dp)
                .padding(horizontal = 4.dp),
            style = style
        )
    }
}

/**
 * Draws one ledger entry: title, optional Alipay nickname and date stacked on the left, the amount
 * on the right, and a 1dp divider under the row.
 */
@Composable
internal fun AccountDetailsFlowRow(item: AccountDetailsFlowItem, showAlipay: Boolean, style: TextStyle) {
    Row(
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
        modifier              = Modifier
            .fillMaxWidth()
            .padding(vertical = 14.dp)
    ) {

        // Weight 1 gives the text column the width left after the amount is measured, so a long
        // title wraps instead of pushing the amount off screen.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier            = Modifier.weight(1f)
        ) {
            Text(
                text = item.title,
                color = accentColor,
                fontSize = 12.sp,
                style = style
            )

            // The nickname line appears only when the caller asks for it and the trimmed nickname
            // has text; a null, empty or all-space value adds neither the line nor its spacer.
            if (showAlipay) {
                val nickname = item.alipayNickname?.trim()
                if (!nickname.isNullOrEmpty()) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = "支付宝昵称：$nickname",
                        color = mutedTextColor,
                        fontSize = 10.sp,
                        style = style
                    )
                }
            }

            Spacer(Modifier.height(6.dp))

            Text(
                text = item.date,
                color = mutedTextColor,
                fontSize = 10.sp,
                style = style
            )
        }

        Text(
            text = item.amountText,
            color = amountColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            style = style
        )
    }

    // The divider sits outside the Row, so it spans the full width and is emitted once per record,
    // including the last one.
    HorizontalDivider(
        thickness = 1.dp,
        color = Color(0xFFECECEC)
    )
}

/**
 * Thin accessors over the per-tab MutableState holders. Reading .value inside composition or
 * snapshotFlow subscribes the reader, so writes through the setters trigger recomposition or a new
 * emission.
 */
private fun isCoinLoading(state: MutableState<Boolean>): Boolean = state.value

internal fun setCoinLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isCashLoading(state: MutableState<Boolean>): Boolean = state.value

internal fun setCashLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isCoinRefreshing(state: MutableState<Boolean>): Boolean = state.value

internal fun setCoinRefreshing(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isCashRefreshing(state: MutableState<Boolean>): Boolean = state.value

internal fun setCashRefreshing(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isCoinLoaded(state: MutableState<Boolean>): Boolean = state.value

internal fun setCoinLoaded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isCashLoaded(state: MutableState<Boolean>): Boolean = state.value

internal fun setCashLoaded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getCoinRecords(
    state: MutableState<List<AccountDetailsFlowItem>>,
): List<AccountDetailsFlowItem> = state.value

private fun getCashRecords(
    state: MutableState<List<AccountDetailsFlowItem>>,
): List<AccountDetailsFlowItem> = state.value

private fun getCoinEarningsText(state: MutableState<String>): String = state.value

private fun setSelectedTab(state: MutableState<FlowType>, tab: FlowType) {
    state.value = tab
}

private fun getCashEarningsText(state: MutableState<String>): String = state.value

private fun getCashHint(state: MutableState<String>): String = state.value

private fun setCoinEarningsText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setCashEarningsText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setCashHint(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * hasMore flags start true and turn false once a loaded page shows the server total has been
 * reached; both loadMore and the scroll effect check them before requesting more.
 */
private fun hasMoreCoin(state: MutableState<Boolean>): Boolean = state.value

private fun setCoinHasMore(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun hasMoreCash(state: MutableState<Boolean>): Boolean = state.value

private fun setCashHasMore(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Replaces the list reference rather than mutating it, because MutableState only notices a new
 * value; appending builds a new list with plus.
 */
private fun setCoinRecords(
    state: MutableState<List<AccountDetailsFlowItem>>,
    value: List<AccountDetailsFlowItem>,
) {
    state.value = value
}

private fun setCashRecords(
    state: MutableState<List<AccountDetailsFlowItem>>,
    value: List<AccountDetailsFlowItem>,
) {
    state.value = value
}

/**
 * Fetches the center overview and overwrites the coin balance, cash balance and exchange hint, but
 * only when both the response and its toTierInfo mapping are non-null. runCatching turns any fetch
 * failure into null, so a failed call leaves the current header text in place and does not throw
 * to the caller. In preview it returns at once.
 */
internal suspend fun loadSummary(
    isPreview: Boolean,
    coinText: MutableState<String>,
    cashText: MutableState<String>,
    hint: MutableState<String>,
) {
    if (isPreview) return
    val wallet = runCatching { WelfareApi.fetchCenterOverview() }.getOrNull()
    if (wallet != null) {
        val headerUi = wallet.toTierInfo()
        if (headerUi != null) {
            setCoinEarningsText(coinText, headerUi.coinBalanceText)
            setCashEarningsText(cashText, headerUi.cashBalanceText)
            setCashHint(hint, headerUi.exchangeRateHintText)
        }
    }
}

/**
 * Loads one page of 15 cash records and updates records, hasMore, the next page number and the
 * loaded flag. With append the page is added after the current list; otherwise it replaces the
 * list. An error from the API call reaches the caller before any state is written.
 */
internal suspend fun loadCashPage(
    isPreview: Boolean,
    cashRecords: MutableState<List<AccountDetailsFlowItem>>,
    cashHasMore: MutableState<Boolean>,
    cashPage: MutableIntState,
    cashLoaded: MutableState<Boolean>,
    cashLoading: MutableState<Boolean>,
    page: Int,
    append: Boolean,
) {
    if (isPreview) {
        // Sample pages are zero-based while page numbers here start at 1, so page 1 maps to
        // buildCashPage(0).
        val (list, hasMore) = buildCashPage(page - 1)
        setCashRecords(cashRecords, if (append) getCashRecords(cashRecords) + list else list)
        setCashHasMore(cashHasMore, hasMore)
        setCashPage(cashPage, page + 1)
        setCashLoaded(cashLoaded, true)
        setCashLoading(cashLoading, false)
        return
    }
    val (items, total) = WelfareApi.queryRangedList(page, 15)
    val mapped = items.map { it.fromCashChange() }
    setCashRecords(cashRecords, if (append) getCashRecords(cashRecords) + mapped else mapped)
    // Compares the count now held with the server total. Example: with total 40, pages 1 and 2
    // leave 15 and 30 records, so hasMore stays true; page 3 reaches 40 and turns it false.
    setCashHasMore(cashHasMore, getCashRecords(cashRecords).size < total)
    // The stored value is the next page to request, so after page 1 loads the counter reads 2 for
    // the following loadMore.
    setCashPage(cashPage, page + 1)
    setCashLoaded(cashLoaded, true)
    setCashLoading(cashLoading, false)
}

/**
 * Mirrors loadCashPage for coin records, requesting pages of 15 through queryRangedSummary and
 * mapping each item with fromCoinChange.
 */
internal suspend fun loadCoinPage(
    isPreview: Boolean,
    coinRecords: MutableState<List<AccountDetailsFlowItem>>,
    coinHasMore: MutableState<Boolean>,
    coinPage: MutableIntState,
    coinLoaded: MutableState<Boolean>,
    coinLoading: MutableState<Boolean>,
    page: Int,
    append: Boolean,
) {
    if (isPreview) {
        // In preview, page 1 gives buildCoinPage(0): both sample entries with hasMore false, so no
        // second page is requested.
        val (list, hasMore) = buildCoinPage(page - 1)
        setCoinRecords(coinRecords, if (append) getCoinRecords(coinRecords) + list else list)
        setCoinHasMore(coinHasMore, hasMore)
        setCoinPage(coinPage, page + 1)
        setCoinLoaded(coinLoaded, true)
        setCoinLoading(coinLoading, false)
        return
    }
    val (items, total) = WelfareApi.queryRangedSummary(page, 15)
    val mapped = items.map { it.fromCoinChange() }
    setCoinRecords(coinRecords, if (append) getCoinRecords(coinRecords) + mapped else mapped)
    // hasMore is false once the held count reaches total; a reported total of 0 ends paging after
    // the first page.
    setCoinHasMore(coinHasMore, getCoinRecords(coinRecords).size < total)
    setCoinPage(coinPage, page + 1)
    setCoinLoaded(coinLoaded, true)
    setCoinLoading(coinLoading, false)
}

/** Appends the next page of the selected tab unless it is refreshing, loading or exhausted. */
internal fun loadMore(
    refreshing: Boolean,
    scope: CoroutineScope,
    selectedTab: MutableState<FlowType>,
    coinHasMore: MutableState<Boolean>,
    coinLoading: MutableState<Boolean>,
    context: Context,
    coinPage: MutableIntState,
    isPreview: Boolean,
    coinRecords: MutableState<List<AccountDetailsFlowItem>>,
    coinLoaded: MutableState<Boolean>,
    cashHasMore: MutableState<Boolean>,
    cashLoading: MutableState<Boolean>,
    cashPage: MutableIntState,
    cashRecords: MutableState<List<AccountDetailsFlowItem>>,
    cashLoaded: MutableState<Boolean>,
) {
    // The flag passed in is the selected tab's refreshing value as read by the caller; while it is
    // set, no page is appended.
    if (refreshing) return
    if (getSelectedTab(selectedTab) == FlowType.Coin) {
        if (hasMoreCoin(coinHasMore) && !isCoinLoading(coinLoading)) {
            // Setting loading before launching makes a second call in the same frame see it and
            // skip, and it shows the footer spinner while the request runs.
            setCoinLoading(coinLoading, true)
            // Launched in the page's remembered scope rather than the scroll effect's scope,
            // because setting loading restarts that effect and would otherwise cancel this
            // request.
            scope.launch {
                try {
                    // The counter already holds the next page number, so this requests page 2
                    // after the first load; append true keeps the earlier rows.
                    loadCoinPage(isPreview, coinRecords, coinHasMore, coinPage, coinLoaded, coinLoading, getCoinPage(coinPage), true)
                } catch (e: CancellationException) {
                    // Rethrown so that cancellation, for example when the screen leaves
                    // composition, ends the coroutine instead of being shown as an error toast.
                    throw e
                } catch (e: Exception) {
                    // On failure the page counter and records keep their values, so the next
                    // scroll to the end requests the same page again.
                    Toaster.show(context, e.errorMessage("金币明细加载失败"))
                } finally {
                    setCoinLoading(coinLoading, false)
                }
            }
        }
    } else if (hasMoreCash(cashHasMore) && !isCashLoading(cashLoading)) {
        // The cash branch follows the coin branch step for step, with its own flags, page counter
        // and error text.
        setCashLoading(cashLoading, true)
        scope.launch {
            try {
                loadCashPage(isPreview, cashRecords, cashHasMore, cashPage, cashLoaded, cashLoading, getCashPage(cashPage), true)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Toaster.show(context, e.errorMessage("现金记录加载失败"))
            } finally {
                setCashLoading(cashLoading, false)
            }
        }
    }
}

/**
 * Record ids become LazyColumn keys, so they must be unique within one tab's list; Compose rejects
 * duplicate keys, and the loading footer uses its own string key.
 */
private fun getRecordKey(item: AccountDetailsFlowItem): Any = item.id

/**
 * Index of the last item laid out on screen, or 0 when nothing is visible; with an empty list the
 * scroll check is blocked anyway by its records.isNotEmpty test.
 */
private fun lastVisibleIndex(state: LazyListState): Int =
    state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0

/**
 * Entry composable for the ledger route. initialTab picks the tab shown first, and non-blank
 * coinBalance or cashBalance values fill the header until the summary request replaces them. The
 * OptIn is required by the experimental PullToRefreshBox.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountDetailsPage(
    navController: NavController,
    initialTab: FlowType = FlowType.Coin,
    coinBalance: String? = "",
    cashBalance: String? = "",
) {
    // A transparent system bar lets the gradient header draw behind it; statusBarsPadding on the
    // header column keeps the title below the bar.
    SystemBarColors(Color.Transparent, false)
    val context = LocalContext.current
    // True only in a layout preview; loadSummary, loadCoinPage and loadCashPage each check it to
    // skip the network.
    val isPreview = LocalInspectionMode.current
    val textStyle = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))

    // Keyed on initialTab, so opening the page with a different tab argument resets the selection.
    // Taps inside the page only change the state.
    val selectedTabState = remember(initialTab) { mutableStateOf(initialTab) }
    // Each tab keeps its own records, page counter, flags and scroll state, so switching tabs
    // never discards the other tab's progress.
    val coinRecordsState = remember { mutableStateOf(emptyList<AccountDetailsFlowItem>()) }
    val cashRecordsState = remember { mutableStateOf(emptyList<AccountDetailsFlowItem>()) }
    // Page counters hold the next page to fetch and start at 1, the page that the first load
    // requests.
    val coinPageState = remember { mutableIntStateOf(1) }
    val cashPageState = remember { mutableIntStateOf(1) }
    // hasMore starts true, so paging stays open until a response reports the total.
    val coinHasMoreState = remember { mutableStateOf(true) }
    val cashHasMoreState = remember { mutableStateOf(true) }
    val coinLoadingState = remember { mutableStateOf(false) }
    val cashLoadingState = remember { mutableStateOf(false) }
    // refreshing drives the pull indicator and is kept apart from loading, which marks a first
    // load or an append.
    val coinRefreshingState = remember { mutableStateOf(false) }
    val cashRefreshingState = remember { mutableStateOf(false) }
    // loaded turns true after the first page arrives or fails. It chooses between the centred
    // spinner and the empty state, and it stops the first-page effect from loading again.
    val coinLoadedState = remember { mutableStateOf(false) }
    val cashLoadedState = remember { mutableStateOf(false) }
    // Keyed on the argument and preview mode. A non-blank argument wins; otherwise preview shows a
    // sample value and a device shows 0 until loadSummary answers.
    val coinEarningsTextState = remember(coinBalance, isPreview) {
        mutableStateOf(if (!coinBalance.isNullOrBlank()) coinBalance else if (isPreview) "63360" else "0")
    }
    val cashEarningsTextState = remember(cashBalance, isPreview) {
        mutableStateOf(if (!cashBalance.isNullOrBlank()) cashBalance else if (isPreview) "0.2" else "0")
    }
    // prefixCashHint builds the hint line; on a device it starts from the null form and waits for
    // loadSummary to supply the rate text.
    val cashHintState = remember(isPreview) {
        mutableStateOf(if (isPreview) prefixCashHint("汇率约33000:1") else prefixCashHint(null))
    }
    val coinListState = rememberLazyListState()
    val cashListState = rememberLazyListState()
    // Choosing the list state by tab gives each tab its own scroll position; any tab other than
    // Coin uses the cash list state.
    val listState = if (getSelectedTab(selectedTabState) != FlowType.Coin) cashListState else coinListState
    // Scope tied to this composable, used for refresh and load-more work that must survive
    // restarts of the effects below.
    val scope = rememberCoroutineScope()

    // Fills the header when the page enters composition, and again if preview mode changes;
    // refresh calls loadSummary again on its own.
    LaunchedEffect(isPreview) {
        loadSummary(isPreview, coinEarningsTextState, cashEarningsTextState, cashHintState)
    }

    // First page of a tab is loaded once, when the tab is shown for the first time.
    LaunchedEffect(getSelectedTab(selectedTabState), isPreview) {
        when (getSelectedTab(selectedTabState)) {
            FlowType.Coin -> {
                // Switching tabs cancels this effect, and cancellation skips setting loaded. A
                // first load cut short is therefore retried when the tab is selected again, while
                // finally still clears loading.
                if (!isCoinLoaded(coinLoadedState)) {
                    setCoinLoading(coinLoadingState, true)
                    try {
                        loadCoinPage(isPreview, coinRecordsState, coinHasMoreState, coinPageState, coinLoadedState, coinLoadingState, 1, false)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // Marking the tab loaded on failure swaps the spinner for the empty state
                        // and stops this effect from retrying by itself; pull-to-refresh is how
                        // the user tries again.
                        setCoinLoaded(coinLoadedState, true)
                        Toaster.show(context, e.errorMessage("金币明细加载失败"))
                    } finally {
                        setCoinLoading(coinLoadingState, false)
                    }
                }
            }
            FlowType.Cash -> {
                if (!isCashLoaded(cashLoadedState)) {
                    setCashLoading(cashLoadingState, true)
                    try {
                        loadCashPage(isPreview, cashRecordsState, cashHasMoreState, cashPageState, cashLoadedState, cashLoadingState, 1, false)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        setCashLoaded(cashLoadedState, true)
                        Toaster.show(context, e.errorMessage("现金记录加载失败"))
                    } finally {
                        setCashLoading(cashLoadingState, false)
                    }
                }
            }
        }
    }

    // Values for the visible tab only, read here so composition follows that tab's state; the
    // refresh lambda and the scroll effect below capture these values.
    val isCoinTab = getSelectedTab(selectedTabState) == FlowType.Coin
    val records = if (isCoinTab) getCoinRecords(coinRecordsState) else getCashRecords(cashRecordsState)
    val refreshing = if (isCoinTab) isCoinRefreshing(coinRefreshingState) else isCashRefreshing(cashRefreshingState)
    val loading = if (isCoinTab) isCoinLoading(coinLoadingState) else isCashLoading(cashLoadingState)
    val hasMore = if (isCoinTab) hasMoreCoin(coinHasMoreState) else hasMoreCash(cashHasMoreState)
    val loaded = if (isCoinTab) isCoinLoaded(coinLoadedState) else isCashLoaded(cashLoadedState)

    // Refresh clears the tab first, then reloads the header and page one in that order. Because
    // loadSummary swallows its own failures, the page still loads when the summary request fails.
    val onRefresh: () -> Unit = {
        if (!refreshing) {
            if (getSelectedTab(selectedTabState) == FlowType.Coin) {
                setCoinRefreshing(coinRefreshingState, true)
                scope.launch {
                    try {
                        // Clearing first leaves the list empty while refreshing; the spinner and
                        // empty-state checks both exclude refreshing, so the list stays mounted
                        // under the pull indicator.
                        resetCoinTab(coinRecordsState, coinPageState, coinHasMoreState)
                        loadSummary(isPreview, coinEarningsTextState, cashEarningsTextState, cashHintState)
                        loadCoinPage(isPreview, coinRecordsState, coinHasMoreState, coinPageState, coinLoadedState, coinLoadingState, 1, false)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // If page one fails after the reset, a tab that was loaded before keeps
                        // loaded true with no records, so the empty state appears once refreshing
                        // ends.
                        Toaster.show(context, e.errorMessage("金币明细加载失败"))
                    } finally {
                        setCoinRefreshing(coinRefreshingState, false)
                    }
                }
            } else {
                // Same sequence for the cash tab, with its own reset, flags and error text.
                setCashRefreshing(cashRefreshingState, true)
                scope.launch {
                    try {
                        resetCashTab(cashRecordsState, cashPageState, cashHasMoreState)
                        loadSummary(isPreview, coinEarningsTextState, cashEarningsTextState, cashHintState)
                        loadCashPage(isPreview, cashRecordsState, cashHasMoreState, cashPageState, cashLoadedState, cashLoadingState, 1, false)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        Toaster.show(context, e.errorMessage("现金记录加载失败"))
                    } finally {
                        setCashRefreshing(cashRefreshingState, false)
                    }
                }
            }
        }
    }

    // Loads the next page once the last record scrolls into view.
    LaunchedEffect(listState, records.size, hasMore, loading, refreshing, getSelectedTab(selectedTabState)) {
        // The keys restart this collector when the list size, hasMore, loading, refreshing or the
        // tab change, giving it fresh captured values. distinctUntilChanged then fires only when
        // the last visible index moves. Example: with 15 records the trigger needs lastIndex 14 or
        // more.
        snapshotFlow { lastVisibleIndex(listState) }
            .distinctUntilChanged()
            .collect { lastIndex ->
                if (!refreshing && loaded && hasMore && !loading && records.isNotEmpty() && lastIndex >= records.size - 1) {
                    // The refreshing value passed here is the one captured when this collector
                    // started.
                    loadMore(
                        refreshing, scope, selectedTabState, coinHasMoreState, coinLoadingState, context,
                        coinPageState, isPreview, coinRecordsState, coinLoadedState, cashHasMoreState,
                        cashLoadingState, cashPageState, cashRecordsState, cashLoadedState,
                    )
                }
            }
    }

    Box(
        modifier         = Modifier
            .fillMaxSize()
            .background(pageBackground),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.TopCenter)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
            ) {
                // BoxWithConstraints supplies the pixel size, so the gradient runs corner to
                // corner of the header box at any screen width.
                BoxWithConstraints(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(headerHeight)
                ) {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(buildHeaderGradient(constraints.maxWidth.toFloat(), constraints.maxHeight.toFloat()))
                    )
                }

                // Drawn over the gradient in the same Box and raised by zIndex, so the title,
                // balances and card paint above the backdrop.
                Column(
                    verticalArrangement = Arrangement.Top,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter)
                        .statusBarsPadding()
                        .zIndex(1f)
                ) {

                    TitleBarContent(
                        "账号明细",
                        painterResource(R.mipmap.ic_back),
                        { navigateBack(navController) },
                        Modifier.padding(top = 6.dp),
                        showDivider = false,
                        titleTextColor = whiteColor,
                        leftIconTint = whiteColor,
                    )

                    Spacer(Modifier.height(12.dp))

                    // Both balance columns carry weight 1 and share the row width equally inside
                    // 22dp side insets.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 22.dp),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {

                        EarningsHeaderColumn(
                            modifier = Modifier.weight(1f),
                            label = "金币收益(币)",
                            value = getCoinEarningsText(coinEarningsTextState),
                            style = textStyle
                        )

                        EarningsHeaderColumn(
                            modifier = Modifier.weight(1f),
                            label = "现金收益(元)",
                            value = getCashEarningsText(cashEarningsTextState),
                            style = textStyle
                        )
                    }

                    Text(
                        modifier = Modifier
                            .wrapContentWidth()
                            .padding(horizontal = 16.dp, vertical = 16.dp),
                        text = getCashHint(cashHintState),
                        color = subtextColor,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 17.sp,
                        style = textStyle
                    )

                    // The white card: the outer padding insets it 16dp from the screen edges, clip
                    // and background then paint the rounded sheet, and the inner padding insets
                    // its content.
                    Column(
                        verticalArrangement = Arrangement.Top,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp)
                            .offset(y = -zeroDp)
                            .clip(cardShape)
                            .background(whiteColor)
                            .padding(horizontal = 16.dp)
                            .padding(top = 6.dp)
                    ) {

                        // A tab tap writes selectedTabState, which switches records and listState
                        // and restarts the first-page effect for the newly selected tab.
                        AccountDetailsTabRow(
                            tab = getSelectedTab(selectedTabState),
                            onCoin = { selectCoinTab(selectedTabState) },
                            onCash = { selectCashTab(selectedTabState) },
                        )

                        // At most one of the spinner and the empty state can be true. The spinner
                        // shows before the first page arrives, the empty state shows after a page
                        // came back with nothing, and otherwise the list shows. Both are false
                        // while refreshing.
                        val showInitialLoading = !loaded && records.isEmpty() && !refreshing
                        val showEmpty = loaded && records.isEmpty() && !refreshing

                        PullToRefreshBox(
                            isRefreshing = refreshing,
                            onRefresh = onRefresh,
                            modifier = Modifier
                                .fillMaxWidth()
                                .defaultMinSize(minHeight = 1.dp)
                        ) {
                            if (showInitialLoading) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .fillMaxSize(),
                                    contentAlignment = Alignment.Center
                                ) {
                                    LoadingIndicator(Modifier.size(32.dp))
                                }
                            } else if (showEmpty) {
                                when (getSelectedTab(selectedTabState)) {
                                    FlowType.Coin, FlowType.Cash -> DukeEmptyState(
                                        "暂无数据",
                                        Modifier
                                            .fillMaxWidth()
                                            .fillMaxSize(),
                                        R.mipmap.ic_empty_data,
                                    )
                                }
                            } else {
                                LazyColumn(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .fillMaxSize(),
                                    state = listState
                                ) {

                                    // showAlipay is true only on the cash tab, where rows may
                                    // carry a nickname.
                                    items(records, key = { getRecordKey(it) }) { item ->
                                        AccountDetailsFlowRow(
                                            item = item,
                                            showAlipay = getSelectedTab(selectedTabState) == FlowType.Cash,
                                            style = textStyle
                                        )
                                    }

                                    // The footer spinner shows only during an append. A first load
                                    // has no records yet and shows the centred spinner instead.
                                    if (loading && records.isNotEmpty()) {
                                        item(key = "account_flow_loading_footer") {
                                            Box(
                                                modifier = Modifier.fillMaxWidth(),
                                                contentAlignment = Alignment.Center
                                            ) {
                                                LoadingIndicator(Modifier.size(32.dp))
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Next-page counters are read and written through intValue on MutableIntState, which holds a
 * primitive Int without boxing.
 */
private fun getCoinPage(state: MutableIntState): Int = state.intValue

private fun getCashPage(state: MutableIntState): Int = state.intValue

private fun setCashPage(state: MutableIntState, page: Int) {
    state.intValue = page
}

private fun setCoinPage(state: MutableIntState, page: Int) {
    state.intValue = page
}

/**
 * Tab taps only change selectedTabState; loading that tab's first page is left to the effect keyed
 * on the selected tab.
 */
private fun selectCoinTab(state: MutableState<FlowType>) {
    setSelectedTab(state, FlowType.Coin)
}

private fun selectCashTab(state: MutableState<FlowType>) {
    setSelectedTab(state, FlowType.Cash)
}

/**
 * The back arrow pops this destination off the navigation stack.
 */
private fun navigateBack(controller: NavController) {
    controller.popBackStack()
}

/**
 * Prepares a coin refresh: it empties the list, points the counter back at page 1 and reopens
 * paging. loaded is left unchanged, so the empty-state check still applies after a failed reload.
 */
internal fun resetCoinTab(
    coinRecords: MutableState<List<AccountDetailsFlowItem>>,
    coinPage: MutableIntState,
    coinHasMore: MutableState<Boolean>,
) {
    setCoinRecords(coinRecords, emptyList())
    setCoinPage(coinPage, 1)
    setCoinHasMore(coinHasMore, true)
}

/**
 * Cash counterpart of resetCoinTab, used by the cash branch of the refresh.
 */
internal fun resetCashTab(
    cashRecords: MutableState<List<AccountDetailsFlowItem>>,
    cashPage: MutableIntState,
    cashHasMore: MutableState<Boolean>,
) {
    setCashRecords(cashRecords, emptyList())
    setCashPage(cashPage, 1)
    setCashHasMore(cashHasMore, true)
}

private fun getSelectedTab(state: MutableState<FlowType>): FlowType = state.value

/**
 * Linear gradient in pixels from the bottom-left corner (0, f2) to the top-right corner (f1, 0),
 * where f1 and f2 are the box width and height. gradientStart fades into gradientMid over the
 * first 45% of the diagonal and stays gradientMid to the end.
 */
internal fun buildHeaderGradient(f1: Float, f2: Float): Brush {
    return Brush.linearGradient(
        colorStops = *arrayOf(
            0f to gradientStart,
            0.45f to gradientMid,
            1f to gradientMid
        ),
        start = Offset(0f, f2),
        end = Offset(f1, 0f)
    )
}

/** Exclusive end index of a page, capped at [total]; 0 for a negative page. */
private fun pageEnd(total: Int, page: Int, pageSize: Int): Int {
    // Example: total 3, page 0, size 15 gives min(15, 3) = 3. The sample builders return early for
    // page 1, because its start of 15 is already past the total.
    if (page < 0) return 0
    return ((page + 1) * pageSize).coerceAtMost(total)
}

/** Sample cash entries shown in the layout preview. */
private fun buildCashPage(page: Int): Pair<List<AccountDetailsFlowItem>, Boolean> {
    // Zero-based page: page 0 covers indices 0 to 14. With three samples, page 0 returns all three
    // with hasMore false, and any later page is empty.
    val start = page * 15
    val total = 3
    if (start >= total) return Pair(emptyList(), false)
    val end = pageEnd(total, page, 15)
    val list = (start until end).map { i ->
        when (i) {
            0 -> AccountDetailsFlowItem("cash_0", "金币自动兑换", "2026-03-12", "+0.10", "***")
            1 -> AccountDetailsFlowItem("cash_1", "提现", "2026-03-11", "-0.50")
            else -> AccountDetailsFlowItem("cash_2", "活动零钱到账", "2026-03-10", "+0.2")
        }
    }
    return Pair(list, end < total)
}

/** Sample coin entries shown in the layout preview. */
private fun buildCoinPage(page: Int): Pair<List<AccountDetailsFlowItem>, Boolean> {
    // Two samples: page 0 yields both, and end 2 equals total, so hasMore is false and preview
    // never asks for page 1.
    val start = page * 15
    val total = 2
    if (start >= total) return Pair(emptyList(), false)
    val end = pageEnd(total, page, 15)
    val list = (start until end).map { i ->
        if (i == 0) AccountDetailsFlowItem("coin_0", "新用户签到赠送", "2026-03-11", "+59400")
        else AccountDetailsFlowItem("coin_1", "签到任务赠送", "2026-03-10", "+3960")
    }
    return Pair(list, end < total)
}
