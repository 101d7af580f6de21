/*
 * Renders a screen for reporting a comic: the user picks one report type from a three-column chip
 * grid, types a reason of up to 50 characters, then taps the title bar action to send it through
 * ReportApi. ReportPageContent holds all form state and passes values and callbacks down to
 * RequiredFieldLabel, ReportTypeGrid and ReasonTextField, which hold no state of their own. The
 * chosen type is kept as an index into DramaDayTypes, and the grid derives its chips from the same
 * list so the two stay aligned. A submission shows a loading dialog while it runs, then either
 * closes the screen or routes the error through ErrorMapper to an alert or a toast.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.catalog.DayType
import app.network.ErrorMapper
import app.network.ReportApi
import app.common.Toaster
import app.ui.components.ImeFormKeyboard
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import app.ui.dialog.showLoadingDialog
import app.ui.dialog.ShowTwoButtonDialog
import com.fendetra.view.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

private val ColorWhite = Color(0xFFFFFFFF)
private val ColorBlue = Color(0xFF3D3D3D)
private val ColorGrey = Color(0xFF999999)
private val ColorLightGrey = Color(0xFFF5F5F5)
private val ColorWarmPale = Color(0xFFFF7700)
private val ColorSurfaceWhite = Color(0xFFFFFFFF)  // Selected text
private val ColorWarmPaleAccent = Color(0xFFFF7700) // Enabled button bg
private val ColorGreyBorder = Color(0xFFCCCCCC) // Disabled button bg
private val ColorPaleGrey = Color(0xFFF5F5F5)     // textField bg
private val ColorRed = Color(0xFFFF4D4F)
private val ColorRedBorder = Color(0xFFFF4D4F)     // Error border

/**
 * The order of DayType.entries fixes both the chip order in the grid and the meaning of
 * selectedIndex, so the grid and the submit handler must read this same list.
 */
private val DramaDayTypes: List<DayType> = DayType.entries

@Composable
fun ComicReportPage(navController: NavController, comicId: String) {
    // Keying on comicId discards all remembered and saved form state when a different comic is
    // shown, so a half-filled report never carries over to another comic.
    key(comicId) {
        ReportPageContent(navController = navController, comicId = comicId)
    }
}

@Composable
private fun ReportPageContent(navController: NavController, comicId: String) {
    SystemBarColors(statusBarColor = ColorWhite, lightStatusIcons = true)
    val ctx = LocalContext.current
    val keyboard = LocalSoftwareKeyboardController.current
    val scope = rememberCoroutineScope()

    // -1 means nothing is selected. The selection and the reason use rememberSaveable so they
    // survive recreation; the submitting, error and alert flags use remember and start fresh.
    var selectedIndex by rememberSaveable { mutableIntStateOf(-1) }
    var reasonText by rememberSaveable { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }
    var typeError by remember { mutableStateOf(false) }
    var reasonError by remember { mutableStateOf(false) }
    var alertMessage by remember { mutableStateOf<String?>(null) }

    val trimmedReason = reasonText.trim()
    // Example: selectedIndex 2 and reasonText "  abc " give trimmedReason "abc", so canSubmit is
    // true unless a request is already running. A whitespace-only reason keeps it false.
    val canSubmit = selectedIndex >= 0 && trimmedReason.isNotEmpty() && !submitting

    // Both buttons and dismissal only clear alertMessage; the dialog is shown exactly while a
    // message is set.
    alertMessage?.let { msg ->
        ShowTwoButtonDialog(
            message = msg,
            leftButtonText = "取消",
            rightButtonText = "确定",
            onLeftButtonClick = { alertMessage = null },
            onRightButtonClick = { alertMessage = null },
            onDismissRequest = { alertMessage = null }
        )
    }

    // The loading dialog is bound to submitting, so it closes in the same step that the finally
    // block resets the flag.
    showLoadingDialog(isVisible = submitting, message = "提交中…")

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ColorWhite)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The subtitle slot serves as the submit action; its enabled state and colour follow
        // canSubmit.
        TitleBarContent(
            title       = "举报",
            leftIconPainter        = painterResource(R.mipmap.A),
            subtitle       = "提交",
            showSubtitle       = true,
            showDivider   = true,
            onBackClick          = { navController.popBackStack() },
            actionEnabled = canSubmit,
            actionTextColor   = if (canSubmit) ColorWarmPaleAccent else ColorGreyBorder,
            onSubtitleClick = {
                if (canSubmit) {
                    // Validate the form, flagging the offending field and showing an alert
                    typeError = false
                    reasonError = false
                    // The type check runs first, so when both fields are invalid only the type is
                    // flagged and only its message is shown.
                    val isValid = if (selectedIndex < 0) {
                        typeError = true
                        alertMessage = "请选择举报类型"
                        false
                    } else if (trimmedReason.isEmpty()) {
                        reasonError = true
                        alertMessage = "请填写举报原因"
                        false
                    } else {
                        true
                    }
                    if (isValid) {
                        // comicId arrives as a string; surrounding whitespace is trimmed before
                        // parsing, and a value that is not a valid Long shows a toast and leaves
                        // the screen without a request.
                        val comicIdLong = comicId.trim().toLongOrNull()
                        if (comicIdLong == null) {
                            Toaster.show(ctx, "内容已不存在")
                            navController.popBackStack()
                        } else {
                            // getOrNull returns null for an index outside the list, and in that
                            // case the tap does nothing at all.
                            val dayType = DramaDayTypes.getOrNull(selectedIndex)
                            if (dayType != null) {
                                keyboard?.hide()
                                // Setting submitting before launching turns canSubmit false at
                                // once, so a second tap cannot start a second request while the
                                // first is in flight.
                                submitting = true
                                scope.launch {
                                    try {
                                        ReportApi.submit(
                                            comicId = comicIdLong,
                                            dayType = dayType,
                                            reason = trimmedReason
                                        )
                                        // The application context is used because the screen may
                                        // already be leaving by the time the request returns.
                                        Toaster.show(ctx.applicationContext, "举报已提交")
                                        navController.popBackStack()
                                    } catch (e: CancellationException) {
                                        throw e
                                    } catch (e: Exception) {
                                        // ErrorMapper decides the presentation: an alert result
                                        // goes into the dialog, any other result becomes a toast.
                                        val mapped = ErrorMapper.map(e)
                                        if (mapped.isAlert()) {
                                            alertMessage = mapped.message()
                                        } else {
                                            Toaster.show(ctx.applicationContext, mapped.message())
                                        }
                                        // This check is separate from the alert or toast choice,
                                        // so a ClosePanel result pops the screen after showing its
                                        // message either way.
                                        if (mapped.action() == ErrorMapper.ErrorAction.ClosePanel) {
                                            navController.popBackStack()
                                        }
                                    } finally {
                                        // Runs on success, on failure and on cancellation, so the
                                        // loading dialog is always cleared.
                                        submitting = false
                                    }
                                }
                            }
                        }
                    }
                }
            }
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(20.dp))

            // —— 举报类型 ——
            RequiredFieldLabel(
                title = "*请选择举报类型",
                isError = typeError
            )

            Spacer(modifier = Modifier.height(12.dp))

            // While the type is flagged, a red border is drawn around the grid, and the 8 dp inner
            // padding keeps the chips clear of that border.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (typeError)
                            Modifier.border(1.dp, ColorRedBorder, RoundedCornerShape(8.dp))
                        else Modifier
                    )
                    .padding(if (typeError) 8.dp else 0.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // null is passed when nothing is selected, so no chip matches. Picking any chip
                // clears the type error straight away.
                ReportTypeGrid(
                    selectedIndex = selectedIndex.takeIf { it >= 0 },
                    onSelected = { index ->
                        selectedIndex = index
                        typeError = false
                    }
                )
            }

            Spacer(modifier = Modifier.height(28.dp))

            // —— 举报原因 ——
            RequiredFieldLabel(
                title = "*请填写举报原因",
                isError = reasonError
            )

            Spacer(modifier = Modifier.height(12.dp))

            // An edit that would push the text past 50 characters is dropped as a whole, so a long
            // paste leaves the old text unchanged instead of being cut to 50. The error clears
            // only once the text has non-blank content.
            ReasonTextField(
                value = reasonText,
                onValueChange = {
                    if (it.length <= 50) {
                        reasonText = it
                        if (it.trim().isNotEmpty()) {
                            reasonError = false
                        }
                    }
                },
                isError = reasonError,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(140.dp)
            )

            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

@Composable
private fun RequiredFieldLabel(
    title: String,
    isError: Boolean = false
) {
    // Any leading "*" in title is removed and a red "*" is always prepended, so the label shows a
    // star whether or not the title carries one. The span colour overrides the Text colour for the
    // star only, so isError recolours just the body.
    val body = title.removePrefix("*").trimStart()
    Text(
        text = buildAnnotatedString {
            withStyle(style = SpanStyle(color = ColorRed)) {
                append("*")
            }
            append(body)
        },
        color = if (isError) ColorRed else ColorBlue,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun ReportTypeGrid(
    selectedIndex: Int?,
    onSelected: (Int) -> Unit
) {
    // index is found with indexOf on the full label list, which matches the position in
    // DramaDayTypes as long as labels are distinct.
    val all = DramaDayTypes.map { it.label }
    // Example: seven types give rows of 3, 3 and 1.
    val rows = all.chunked(3)
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        rows.forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                row.forEach { item ->
                    val index = all.indexOf(item)
                    val isSelected = selectedIndex != null && index == selectedIndex
                    ReportTypeChip(
                        text = item,
                        selected = isSelected,
                        onClick = { onSelected(index) },
                        modifier = Modifier.weight(1f)
                    )
                }
                // Pads short rows with weighted spacers; for a final row of 1 chip, two spacers
                // are added so that chip keeps one third of the width like the others.
                repeat(3 - row.size) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun ReportTypeChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The remembered interaction source and null indication make the chip clickable with no
    // ripple; the selected state is shown only through the background and text colours.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(if (selected) ColorWarmPale else ColorLightGrey)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 10.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = if (selected) ColorSurfaceWhite else ColorGrey,
            fontSize = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
private fun ReasonTextField(
    value: String,
    onValueChange: (String) -> Unit,
    isError: Boolean = false,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(4.dp)
    // ImeFormKeyboard.keyboard returns a pair whose first value is used as keyboardOptions and
    // whose second as keyboardActions.
    val keyboard = ImeFormKeyboard.keyboard(
        KeyboardType.Text,
        true,
        KeyboardCapitalization.Sentences
    )

    Box(
        modifier = modifier
            .clip(shape)
            .background(ColorPaleGrey)
            .then(
                if (isError) Modifier.border(1.dp, ColorRedBorder, shape) else Modifier
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // The extra 22 dp of bottom padding keeps the typed text from running under the character
        // counter drawn in the bottom-right corner.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 14.dp, vertical = 12.dp)
                .padding(bottom = 22.dp),
            textStyle = TextStyle(
                fontSize = 14.sp,
                lineHeight = 22.sp,
                color = ColorBlue
            ),
            keyboardOptions = keyboard.first,
            keyboardActions = keyboard.second,
            decorationBox = { inner ->
                Box(contentAlignment = Alignment.TopStart) {
                    // The placeholder shows only for a truly empty value; a value of spaces hides
                    // it.
                    if (value.isEmpty()) {
                        Text(
                            text = "请输入举报的理由",
                            color = ColorGrey,
                            fontSize = 14.sp,
                            lineHeight = 20.sp
                        )
                    }
                    inner()
                }
            }
        )

        // The counter uses the untrimmed length, matching the 50-character cap applied in
        // onValueChange, so spaces count toward the limit.
        Text(
            text = "${value.length}/50字",
            color = ColorGrey,
            fontSize = 14.sp,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 12.dp, bottom = 8.dp)
        )
    }
}
