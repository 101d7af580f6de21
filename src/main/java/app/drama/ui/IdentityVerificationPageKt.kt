/*
 * Runs an identity check screen: the user types the bound phone number, picks a registration
 * method from a wheel-style bottom sheet, and marks which of seven works they have favorited, or
 * "none of the above". IdentityVerificationPage holds all the state and passes values and
 * callbacks down to stateless pieces: the input field, the selector row, the work grid and its
 * cells, the picker sheet and the failure panel. The seven works are drawn once by
 * buildSelectionState from the bookshelf plus mock entries, and the grid marks which came from the
 * shelf. Tapping confirm runs the check against the session's bound phone and those marks. A pass
 * shows a toast and pops the back stack; a failure swaps the form for a panel whose retry clears
 * the inputs.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.cover.CoverAsyncImage
import app.ui.components.ImeFormKeyboard
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import app.ui.components.ClearSystemDimBehind
import app.ui.components.modalBottomSheetScrimColor
import app.ui.components.overlayOnWindowContent
import app.common.Toaster
import app.common.isValidPhone
import app.account.UserSession
import app.reading.BookshelfStore
import com.fendetra.view.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

private val colorWhite = Color.White

private val colorDark = Color(0xFF333333)

private val colorSubtext = Color(0xFF666666)

private val colorHint = Color(0xFF999999)

private val colorDivider = Color(0xFFECECEC)

/**
 * Accent for both pill buttons; the confirm button draws it at 45% alpha while it is disabled.
 */
private val colorAccent = Color(0xFFFF7D00)

private val colorSurface = Color(0xFFF5F5F5)

/**
 * Shared by the phone field and the registration-method row, so the two form rows have the same
 * height.
 */
private val fieldHeight = 52.dp

/**
 * Height of one option row in the registration-method wheel. The list padding, the snap threshold
 * and the two divider positions are all computed from it, so changing it keeps them consistent.
 */
private val cellSize = 48.dp

/**
 * Visible height of the wheel. With cellSize it gives (148 - 48) / 2 = 50 dp of padding above and
 * below the list, so a settled option spans 50..98 dp and its center sits at 74 dp, the middle of
 * the box.
 */
private val sheetHeight = 148.dp

/**
 * Shown in place of the form after a rejected attempt. It holds no state and only reports the
 * retry tap through onRetry; the page uses that tap to clear its inputs.
 */
@Composable
private fun IdentityFailurePanel(onRetry: () -> Unit) {
        Column(
                modifier =
                        Modifier.fillMaxSize()
                                .padding(
                                        start = 24.dp,
                                        top = 0.dp,
                                        end = 24.dp,
                                        bottom = 0.dp,
                                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
        ) {
                Spacer(modifier = Modifier.height(48.dp))
                Text(
                        text = "资料未能通过验证!",
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        color = colorDark,
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                        text = "建议您核实后重新验证，或通过【联系客服】申请人工审核 客服微信号：support_demo01",
                        fontSize = 14.sp,
                        color = colorSubtext,
                        textAlign = TextAlign.Center,
                        lineHeight = 22.sp,
                )
                Spacer(modifier = Modifier.height(40.dp))
                // The retry action is a clipped, clickable Box rather than a Material button, so
                // it matches the 48 dp pill used by the confirm button.
                Box(
                        modifier =
                                Modifier.fillMaxWidth()
                                        .height(48.dp)
                                        .clip(RoundedCornerShape(24.dp))
                                        .background(colorAccent)
                                        .clickable { onRetry() },
                        contentAlignment = Alignment.Center,
                ) {
                        Text(
                                text = "重新验证",
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Medium,
                                color = Color.White,
                        )
                }
        }
}

// Mixes up to two shuffled shelf favorites with shuffled mock works; the flag is true when only mocks are shown.
private fun buildSelectionState(): Pair<List<WorkItem>, Boolean> {
        // Copies the shelf once per call. The caller remembers the result, so later shelf changes
        // do not reshuffle a grid the user is already answering.
        val shelfItems = BookshelfStore.items.toList()
        val mocks = mockWorks().shuffled()
        return when {
                // With an empty shelf there is nothing to recognize. Seven random mocks are shown,
                // and the true flag tells the checker that only "none of the above" can pass.
                shelfItems.isEmpty() -> mocks.take(7) to true
                else -> {
                        // At most two favorites are taken. A shelf of five gives two favorites
                        // plus five mocks; a shelf of one gives one favorite plus six mocks, so
                        // the grid holds seven works either way.
                        val favoriteCount = minOf(2, shelfItems.size)
                        // The fav_ prefix keeps favorite ids apart from the mock_ ids, so a shelf
                        // id cannot collide with a mock id in the selection set.
                        val favorites =
                                shelfItems.shuffled().take(favoriteCount).map { item ->
                                        WorkItem(
                                                id = "fav_${item.id}",
                                                title = item.title,
                                                coverUrl = item.coverImageUrl,
                                                isFromShelfFavorite = true,
                                        )
                                }
                        // Mocks whose title matches a chosen favorite are filtered out, so that
                        // title is not shown twice.
                        val favoriteTitleSet = favorites.map { it.title }.toSet()
                        // Twelve mocks minus at most two filtered titles leaves at least ten,
                        // always enough to fill 7 - favorites.size. The final shuffle hides where
                        // the favorites sit, and take(7) only bounds a list that is already seven
                        // long.
                        val remaining =
                                mocks.filter { it.title !in favoriteTitleSet }.take(
                                        7 - favorites.size,
                                )
                        (favorites + remaining).shuffled().take(7) to false
                }
        }
}

/**
 * Twelve fixed mock works. index + 101 gives ids mock_101 to mock_112 and a matching per-index
 * seed in the cover URL, so each title keeps the same id and cover on every call.
 */
private fun mockWorks(): List<WorkItem> =
        listOf(
                        "命中犯虎",
                        "幸运熊先生",
                        "独占我的挚",
                        "野猫的命定",
                        "满分惩罚",
                        "他的尺寸传",
                        "致命醇香",
                        "纯白坠落",
                        "向导迷途",
                        "星际旅人",
                        "夏日重现",
                        "深夜食堂外传",
                )
                .mapIndexed { index, title ->
                        WorkItem(
                                id = "mock_${index + 101}",
                                title = title,
                                coverUrl =
                                        "https://picsum.photos/seed/demo_iv_${index + 101}/216/300",
                                isFromShelfFavorite = false,
                        )
                }

/**
 * Single-line numeric input with a placeholder. The caller owns the text and filters each edit in
 * onValueChange, so the field shows only what the caller accepts.
 */
@Composable
private fun IdentityOutlinedField(value: String, onValueChange: (String) -> Unit, label: String) {
        // The helper returns keyboard options and actions as a pair. Both are destructured here
        // and passed to BasicTextField, which brings up the phone keyboard.
        val (keyboardOptions, keyboardActions) =
                ImeFormKeyboard.keyboard(KeyboardType.Phone, singleLine = true)
        BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier =
                        Modifier.fillMaxWidth()
                                .height(fieldHeight)
                                .clip(RoundedCornerShape(4.dp))
                                .background(colorSurface)
                                .padding(horizontal = 12.dp, vertical = 12.dp),
                singleLine = true,
                textStyle = TextStyle(fontSize = 16.sp, color = colorDark),
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                decorationBox = { inner ->
                        Box(modifier = Modifier.fillMaxWidth().fillMaxSize(), contentAlignment = Alignment.CenterStart) {
                                // The label works as a placeholder: it is drawn only while the
                                // text is empty and sits under the inner field in the same Box, so
                                // it disappears as soon as the first digit arrives.
                                if (value.isEmpty())
                                        Text(text = label, fontSize = 14.sp, color = colorHint, maxLines = 1)
                                inner()
                        }
                },
        )
}

/**
 * Read-only clickable row that opens the method picker. The caller passes selected = true while no
 * method is chosen, which switches the text to the smaller hint-colored placeholder style.
 */
@Composable
private fun IdentitySelectorRow(text: String, selected: Boolean, onClick: () -> Unit) {
        Row(
                modifier =
                        Modifier.fillMaxWidth()
                                .height(fieldHeight)
                                .clip(RoundedCornerShape(4.dp))
                                .background(colorSurface)
                                .clickable { onClick() }
                                .padding(horizontal = 12.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
        ) {
                Text(
                        text = text,
                        maxLines = 1,
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = if (selected) 14.sp else 16.sp,
                        color = if (selected) colorHint else colorDark,
                        overflow = TextOverflow.Ellipsis,
                )
        }
}

/**
 * Owns every piece of state in the verification flow. Children only render values and report taps;
 * the pass/fail decision runs only when the enabled confirm button is tapped.
 */
@Composable
fun IdentityVerificationPage(navController: NavController) {
        SystemBarColors(statusBarColor = colorWhite, lightStatusIcons = true)
        val context = LocalContext.current
        // Read once while the page stays in composition. A missing bound phone becomes an empty
        // string, which the checker then compares against the entered digits.
        val boundPhone =
                remember {
                        UserSession.getUserPhone(context).orEmpty()
                }
        // Remembered so recompositions keep the same random grid. The boolean is true only when no
        // shelf favorite made it into the grid.
        val (works, useAllMockWorks) =
                remember {
                        buildSelectionState()
                }

        var phone by remember { mutableStateOf("") }
        var regMethod by remember { mutableStateOf<RegMethod?>(null) }
        var showSheet by remember { mutableStateOf(false) }
        // Kept as a list rather than a set because the order records which pick is oldest; that
        // one is dropped when a third work is tapped.
        var selectedWorkIds by remember { mutableStateOf<List<String>>(emptyList()) }
        // Exclusive with selectedWorkIds: turning this on empties the picks, and tapping any work
        // turns it off.
        var noneSelected by remember { mutableStateOf(false) }
        var showFailurePanel by remember { mutableStateOf(false) }
        // Rebuilt from the list on every recomposition; the grid and the checker use it for
        // membership tests.
        val selectedWorkIdSet = selectedWorkIds.toSet()
        val closeIcon = painterResource(R.mipmap.A)

        // Clears the inputs and hides the failure panel but keeps the remembered works, so a retry
        // asks about the same grid.
        fun resetVerification() {
                showFailurePanel = false
                phone = ""
                regMethod = null
                selectedWorkIds = emptyList()
                noneSelected = false
        }

        // Passes when the phone matches the bound one, a method is chosen and the picked works are exactly the shelf favorites.
        fun isVerificationPassed(): Boolean {
                // isValidPhone only gates the format; equality with the bound phone is the actual
                // identity test.
                val phoneMatches = isValidPhone(phone) && phone.trim() == boundPhone
                // When the grid holds no favorites, passing requires choosing "none of the above"
                // with no works picked.
                return if (!phoneMatches || regMethod == null) false
                else if (useAllMockWorks) noneSelected && selectedWorkIdSet.isEmpty()
                else {
                        // Worked cases: with fav_1 and fav_2 in the grid, the picks must be
                        // exactly {fav_1, fav_2}. With only fav_1, both {fav_1} and {fav_1,
                        // mock_105} pass, because the test is containment plus a size of at most
                        // two.
                        val requiredIds =
                                works
                                        .filter { it.isFromShelfFavorite }
                                        .map(WorkItem::id)
                                        .toSet()
                        when {
                                // Choosing "none" fails whenever a favorite is in the grid.
                                noneSelected -> false
                                requiredIds.isEmpty() -> false
                                !requiredIds.all(selectedWorkIdSet::contains) -> false
                                else -> selectedWorkIdSet.size <= 2
                        }
                }
        }

        Column(
                modifier =
                        Modifier.fillMaxSize()
                                .background(colorWhite)
                                .statusBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
        ) {
                // The left icon leaves by popping the back stack, the same exit used after a pass.
                TitleBarContent(
                        title = "身份验证",
                        leftIconPainter = closeIcon,
                        onBackClick = { navController.popBackStack() },
                        showDivider = true,
                )
                // The panel takes the remaining height through weight, so the title bar stays in
                // place while the form below is swapped out.
                if (showFailurePanel) {
                        Box(
                                modifier = Modifier.fillMaxWidth().weight(1f),
                                contentAlignment = Alignment.TopStart,
                        ) {
                                IdentityFailurePanel(onRetry = { resetVerification() })
                        }
                } else {
                        Column(
                                modifier = Modifier.fillMaxWidth().weight(1f),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                        ) {
                                // Only this inner column scrolls. The confirm button sits after
                                // it, outside the scroll, so the button stays visible on short
                                // screens.
                                Column(
                                        modifier =
                                                Modifier.fillMaxWidth()
                                                        .weight(1f)
                                                        .verticalScroll(rememberScrollState())
                                                        .padding(horizontal = 16.dp)
                                                        .padding(bottom = 8.dp),
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.Start,
                                ) {
                                        Spacer(modifier = Modifier.height(22.dp))
                                        Text(
                                                text = "为了防止他人冒充，请您完成以下身份验证。",
                                                fontSize = 14.sp,
                                                color = colorHint,
                                                lineHeight = 22.sp,
                                        )
                                        Spacer(modifier = Modifier.height(20.dp))
                                        // An edit longer than 11 characters or containing any
                                        // non-digit is rejected whole: pasting "138 0013" keeps
                                        // the previous text. Clearing the field is accepted,
                                        // because all() on an empty string is true.
                                        IdentityOutlinedField(
                                                value = phone,
                                                onValueChange = { value ->
                                                        if (value.length <= 11 && value.all(Char::isDigit)) phone = value
                                                },
                                                label = "原绑定手机号",
                                        )
                                        Spacer(modifier = Modifier.height(12.dp))
                                        // Tapping the row only opens the sheet; regMethod changes
                                        // only when the sheet confirms.
                                        IdentitySelectorRow(
                                                text = regMethod?.label ?: "注册方式",
                                                selected = regMethod == null,
                                                onClick = { showSheet = true },
                                        )
                                        Spacer(modifier = Modifier.height(22.dp))
                                        Text(
                                                text = "请从以下作品中选出你收藏过的（最多2个）：",
                                                fontSize = 14.sp,
                                                color = colorSubtext,
                                                lineHeight = 22.sp,
                                        )
                                        Spacer(modifier = Modifier.height(14.dp))
                                        // Together the two callbacks keep works and "none"
                                        // exclusive. Turning none on empties the picks, and
                                        // turning it off again leaves them empty.
                                        IdentityWorkGrid(
                                                works = works,
                                                selectedWorkId = selectedWorkIdSet,
                                                noneSelected = noneSelected,
                                                onWorkClick = { id ->
                                                        if (noneSelected) {
                                                                noneSelected = false
                                                        }
                                                        val nextIds =
                                                                selectedWorkIds.toMutableList().apply {
                                                                        // Tapping an already picked id removes it; otherwise
                                                                        // the id is added.
                                                                        when {
                                                                                contains(id) -> remove(id)
                                                                                else -> {
                                                                                        // A third pick drops the oldest: [a, b] followed by
                                                                                        // a tap on c gives [b, c], so at most two ids are
                                                                                        // ever held.
                                                                                        if (size >= 2) removeAt(0)
                                                                                        add(id)
                                                                                }
                                                                        }
                                                                }
                                                        selectedWorkIds = nextIds
                                                },
                                                onNoneClick = {
                                                        val nextNoneSelected = !noneSelected
                                                        noneSelected = nextNoneSelected
                                                        if (nextNoneSelected) selectedWorkIds = emptyList()
                                                },
                                        )
                                        Spacer(modifier = Modifier.height(24.dp))
                                }
                                // Checks only that the inputs are complete: a valid phone, a
                                // method, and either some picks or "none". Whether the answers are
                                // right is left to isVerificationPassed, so a wrong but complete
                                // answer can still be submitted and shows the failure panel.
                                val buttonEnabled =
                                        isValidPhone(phone) &&
                                                regMethod != null &&
                                                (noneSelected || selectedWorkIdSet.isNotEmpty())
                                Box(
                                        modifier =
                                                Modifier.fillMaxWidth().padding(
                                                        start = 16.dp,
                                                        top = 0.dp,
                                                        end = 16.dp,
                                                        bottom = 62.dp,
                                                ),
                                        contentAlignment = Alignment.TopStart,
                                ) {
                                        // While disabled, the fill drops to 45% alpha and
                                        // clickable(enabled = false) ignores taps.
                                        Box(
                                                modifier =
                                                        Modifier.fillMaxWidth()
                                                                .height(48.dp)
                                                                .clip(RoundedCornerShape(24.dp))
                                                                .background(
                                                                        if (buttonEnabled) colorAccent
                                                                        else colorAccent.copy(alpha = 0.45f),
                                                                )
                                                                .clickable(
                                                                        enabled = buttonEnabled,
                                                                        onClick = {
                                                                                if (isVerificationPassed()) {
                                                                                        // On a pass, a toast is shown with the composition's
                                                                                        // context and the page is left.
                                                                                        Toaster.showOnMainThread(context, "验证通过", 3500L)
                                                                                        navController.popBackStack()
                                                                                } else {
                                                                                        // On a failure, the form is replaced by the panel;
                                                                                        // the inputs remain until retry clears them.
                                                                                        showFailurePanel = true
                                                                                }
                                                                        },
                                                                ),
                                                contentAlignment = Alignment.Center,
                                        ) {
                                                Text(
                                                        text = "确认",
                                                        fontSize = 16.sp,
                                                        fontWeight = FontWeight.Medium,
                                                        color = Color.White,
                                                )
                                        }
                                }
                        }
                }
        }
        // The sheet is in composition only while showSheet is true. Dismiss and confirm both set
        // it false, and only confirm writes regMethod.
        if (showSheet) {
                RegMethodPickerSheet(
                        method = regMethod,
                        onDismiss = { showSheet = false },
                        onConfirm = { chosen ->
                                regMethod = chosen
                                showSheet = false
                        },
                )
        }
}

/**
 * Lays out the works plus a trailing "none of the above" entry in rows of four equal-width cells.
 * Selection comes in as an id set and a flag, and taps go out through the callbacks.
 */
@Composable
private fun IdentityWorkGrid(
        works: List<WorkItem>,
        selectedWorkId: Set<String>,
        noneSelected: Boolean,
        onWorkClick: (String) -> Unit,
        onNoneClick: () -> Unit,
) {
        val items =
                remember(works) {
                        // Rebuilt only when works changes. The none entry is appended last, so it
                        // always fills the final cell; seven works plus it make eight items.
                        works.map<WorkItem, GridItem>(::WorkGridItem) + NoneOfAboveItem
                }
        // chunked(4) on eight items gives two full rows. With fewer items the last row is short
        // and gets padded below.
        val rows = items.chunked(4)
        Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
        ) {
                rows.forEach { rowItems ->
                        Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalAlignment = Alignment.Top,
                        ) {
                                rowItems.forEach { item ->
                                        when (item) {
                                                is WorkGridItem -> {
                                                        // Each cell has weight 1, so the row width left
                                                        // after the three 10 dp gaps is split evenly among
                                                        // four cells.
                                                        WorkGridCell(
                                                                item = item.item,
                                                                selected = item.item.id in selectedWorkId,
                                                                modifier = Modifier.weight(1f),
                                                                onClick = { onWorkClick(item.item.id) },
                                                        )
                                                }
                                                NoneOfAboveItem -> {
                                                        NoneOfAboveCell(
                                                                selected = noneSelected,
                                                                modifier = Modifier.weight(1f),
                                                                onClick = onNoneClick,
                                                        )
                                                }
                                        }
                                }
                                // Fill the last row so cells keep the same width.
                                val emptyCells = 4 - rowItems.size
                                // With six items, for example, the rows hold four and two; the
                                // second row adds two spacers, so its two cells keep a quarter
                                // width.
                                repeat(emptyCells) { Spacer(modifier = Modifier.weight(1f)) }
                        }
                }
        }
}

/**
 * Overlay shown on a selected cell. contentDescription is null, so accessibility services treat it
 * as decorative.
 */
@Composable
private fun IdentityWorkSelectedBadge(modifier: Modifier = Modifier) {
        Image(
                painter = painterResource(R.mipmap.l),
                contentDescription = null,
                modifier = modifier,
                contentScale = ContentScale.Fit,
        )
}

/**
 * Cover above title, with the whole column clickable. The cover keeps a 0.72 width-to-height
 * ratio, so an 80 dp wide cell gets a cover about 111 dp tall.
 */
@Composable
private fun WorkGridCell(
        item: WorkItem,
        selected: Boolean,
        modifier: Modifier = Modifier,
        onClick: () -> Unit,
) {
        Column(
                modifier = modifier.clickable(onClick = onClick),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
        ) {
                Box(
                        modifier =
                                Modifier.fillMaxWidth()
                                        .aspectRatio(0.72f)
                                        .clip(RoundedCornerShape(6.dp)),
                        contentAlignment = Alignment.TopStart,
                ) {
                        CoverAsyncImage(
                                model = item.coverUrl,
                                contentDescription = item.title,
                                modifier = Modifier.fillMaxSize(),
                        )
                        // Declared after the image in the same Box, so the badge is drawn on top.
                        // It is 24 dp, inset 4 dp from the bottom-end corner.
                        if (selected) {
                                IdentityWorkSelectedBadge(
                                        modifier =
                                                Modifier.align(Alignment.BottomEnd)
                                                        .padding(4.dp)
                                                        .size(24.dp),
                                )
                        }
                }
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                        text = item.title,
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = 11.sp,
                        color = colorDark,
                        lineHeight = 14.sp,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                )
        }
}

/**
 * Same shape, ratio and badge as WorkGridCell, but with a bundled image cropped to the cell and a
 * fixed caption, so it lines up with the covers in its row.
 */
@Composable
private fun NoneOfAboveCell(
        selected: Boolean,
        modifier: Modifier = Modifier,
        onClick: () -> Unit,
) {
        Column(
                modifier = modifier.clickable(onClick = onClick),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
        ) {
                Box(
                        modifier =
                                Modifier.fillMaxWidth()
                                        .aspectRatio(0.72f)
                                        .clip(RoundedCornerShape(6.dp)),
                        contentAlignment = Alignment.TopStart,
                ) {
                        Image(
                                painter = painterResource(R.mipmap.H0),
                                contentDescription = "以上都没有",
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                        )
                        if (selected) {
                                IdentityWorkSelectedBadge(
                                        modifier =
                                                Modifier.align(Alignment.BottomEnd)
                                                        .padding(4.dp)
                                                        .size(24.dp),
                                )
                        }
                }
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                        text = "以上都没有",
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = 11.sp,
                        color = colorDark,
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                )
        }
}

/**
 * Wheel-style picker: a snapping LazyColumn of every RegMethod entry, where the option under the
 * center band counts as current. Confirm reports that option, while cancel, a scrim tap or a swipe
 * only call onDismiss.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RegMethodPickerSheet(
        method: RegMethod?,
        onDismiss: () -> Unit,
        onConfirm: (RegMethod) -> Unit,
) {
        // Entries are copied once into an array so the list and the derived state can index them.
        val options = remember { RegMethod.entries.toTypedArray() }
        val density = LocalDensity.current
        // Vertical padding that lets the first and last options reach the center row.
        val verticalPad = (sheetHeight - cellSize) / 2
        // With no method chosen yet, the wheel starts on PHONE; coerceIn keeps the start index
        // within the options.
        val initialIndex = options.indexOf(method ?: RegMethod.PHONE).coerceIn(0, options.lastIndex)
        val listState = rememberLazyListState(initialFirstVisibleItemIndex = initialIndex)
        // The snap fling makes scrolling settle on item boundaries, so at rest one option fills
        // the center band.
        val snapFling = rememberSnapFlingBehavior(listState)
        val scope = rememberCoroutineScope()
        // Skipping the partial state makes the sheet open fully expanded in one step.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        // derivedStateOf is re-read on every scroll change, but it triggers recomposition only
        // when the resolved option changes.
        val currentMethod by
                remember {
                        derivedStateOf {
                                var idx = listState.firstVisibleItemIndex.coerceIn(0, options.lastIndex)

                                // Past half an item of scroll the next option is the centered one.
                                if (listState.firstVisibleItemScrollOffset >
                                                (with(density) { cellSize.toPx() }.roundToInt() / 2).coerceAtLeast(1)
                                ) {
                                        // At density 2 a cell is 96 px and the threshold is 48 px,
                                        // so an offset of 60 px moves to the next option.
                                        // coerceAtLeast keeps the threshold at least 1 px, and
                                        // coerceIn keeps the index at the last option.
                                        idx = (idx + 1).coerceIn(0, options.lastIndex)
                                }
                                options[idx]
                        }
                }

        // Runs whenever method changes: it waits 32 ms and then jumps, without animation, so that
        // method's option is centered.
        LaunchedEffect(method) {
                val idx = options.indexOf(method ?: RegMethod.PHONE).coerceIn(0, options.lastIndex)
                delay(32)
                listState.scrollToItem(idx)
        }

        // dragHandle is an empty Spacer, so no handle bar is drawn above the header row.
        ModalBottomSheet(
                onDismissRequest = onDismiss,
                sheetState = sheetState,
                shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
                containerColor = colorWhite,
                scrimColor = modalBottomSheetScrimColor(),
                dragHandle = { Spacer(modifier = Modifier) },
        ) {
                ClearSystemDimBehind()
                Column(
                        modifier =
                                Modifier.fillMaxWidth()
                                        .navigationBarsPadding()
                                        .padding(bottom = 8.dp)
                                        .overlayOnWindowContent(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                ) {
                        Row(
                                modifier =
                                        Modifier.fillMaxWidth()
                                                .padding(horizontal = 16.dp, vertical = 12.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically,
                        ) {
                                Text(
                                        text = "取消",
                                        fontSize = 16.sp,
                                        color = colorHint,
                                        modifier = Modifier.clickable { onDismiss() },
                                )
                                // Confirms whichever option the derived state reports at tap time,
                                // even if the wheel is still moving.
                                Text(
                                        text = "确定",
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Medium,
                                        color = colorAccent,
                                        modifier = Modifier.clickable { onConfirm(currentMethod) },
                                )
                        }

                        Box(
                                modifier = Modifier.fillMaxWidth().height(sheetHeight),
                                contentAlignment = Alignment.TopStart,
                        ) {
                                // drawContent runs first, so the two divider lines are painted
                                // over the rows and stay visible as rows scroll beneath them.
                                LazyColumn(
                                        modifier =
                                                Modifier.fillMaxSize()
                                                        .drawWithContent {
                                                                drawContent()
                                                                // Divider lines above and below the centered option.
                                                                val center = size.height / 2
                                                                // Half a cell is 24 dp, so the lines fall at 74 - 24
                                                                // = 50 dp and 74 + 24 = 98 dp, exactly the edges of
                                                                // a settled option.
                                                                val halfItem = cellSize.toPx() / 2
                                                                val sw = 0.5.dp.toPx()
                                                                drawLine(
                                                                        color = colorDivider,
                                                                        start = Offset(0f, center - halfItem),
                                                                        end = Offset(size.width, center - halfItem),
                                                                        strokeWidth = sw,
                                                                )
                                                                drawLine(
                                                                        color = colorDivider,
                                                                        start = Offset(0f, center + halfItem),
                                                                        end = Offset(size.width, center + halfItem),
                                                                        strokeWidth = sw,
                                                                )
                                                        },
                                        state = listState,
                                        contentPadding =
                                                PaddingValues(
                                                        vertical = verticalPad,
                                                ),
                                        horizontalAlignment = Alignment.CenterHorizontally,
                                        flingBehavior = snapFling,
                                ) {
                                        // Each row is keyed by its enum name, giving every row a
                                        // stable identity in the list.
                                        items(
                                                count = options.size,
                                                key = { index -> options[index].name },
                                        ) { index ->
                                                val option = options[index]
                                                // Styling follows the centered option live while
                                                // scrolling, not the value that was last confirmed.
                                                val isSelected = option == currentMethod
                                                Box(
                                                        modifier =
                                                                Modifier.fillMaxWidth()
                                                                        .height(cellSize)
                                                                        .clickable {
                                                                                // A tap only animates the tapped option into the
                                                                                // center band; the user still taps confirm to choose
                                                                                // it.
                                                                                scope.launch {
                                                                                        listState.animateScrollToItem(
                                                                                                index
                                                                                        )
                                                                                }
                                                                        },
                                                        contentAlignment = Alignment.Center,
                                                ) {
                                                        Text(
                                                                text = option.label,
                                                                fontSize = if (isSelected) 14.sp else 12.sp,
                                                                fontWeight =
                                                                        if (isSelected) FontWeight.Medium
                                                                        else FontWeight.Normal,
                                                                color =
                                                                        if (isSelected) colorDark else colorHint,
                                                                textAlign = TextAlign.Center,
                                                        )
                                                }
                                        }
                                }
                        }
                }
        }
}
