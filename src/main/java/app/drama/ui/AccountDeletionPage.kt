/*
 * Renders the account deletion screen. It shows a fixed list of risk notices, a field where the
 * user must type the required phrase, and a submit button that stays disabled until the trimmed
 * input matches that phrase. Pressing the enabled button only opens a two-button confirmation
 * dialog. Confirming launches a coroutine that runs CacheCleaner on the IO dispatcher, shows a
 * toast and navigates to the login route. Three remembered values hold the page state: the typed
 * text, whether the dialog is shown, and whether deletion is running, which drives the loading
 * dialog.
 */
package app.drama.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import api.ApiCalls
import app.account.CacheCleaner
import app.common.Toaster
import app.navigation.AppRoutes
import app.ui.components.ImeFormKeyboard
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import app.ui.dialog.showLoadingDialog
import app.ui.dialog.ShowTwoButtonDialog
import com.fendetra.view.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Colors shared by the page and DeletionRiskRow. The page background also fills the input field,
 * so the field stands out against the white card.
 */
private val PageBackground = Color(0xFFF5F5F5)
private val Surface = Color.White
private val TextPrimary = Color(0xFF333333)
private val TextSecondary = Color(0xFF666666)
private val InputError = Color(0xFF999999)
private val DividerColor = Color(0xFFECECEC)
private val DangerRed = Color(0xFFFF7D00)

// Phrase the user has to type before the deletion request can be submitted
private const val REQUIRED_TEXT = "我已阅读并同意以上内容和风险"

/**
 * Entries are rendered in list order and numbered from 1 by the loop in AccountDeletionPage, so
 * reordering or adding entries changes the numbers shown.
 */
private val riskItems = listOf(
    DeletionRiskItem(
        title = "账号不可找回",
        detail = "提交申请后，将自动注销账号，且不可找回"
    ),
    DeletionRiskItem(
        title = "账号资产清除",
        detail = "账号注销后，您的所有资产及权益将被清除"
    ),
    DeletionRiskItem(
        title = "账号资料清除",
        detail = "账号注销后，全部个人资料、阅读记录等将被清除"
    ),
    DeletionRiskItem(
        title = "多次无法注册",
        detail = "同一手机号、QQ、微信注销超过3次将无法再次注册读刻漫画APP"
    )
)

@Composable
fun AccountDeletionPage(navController: NavController) {
    // Makes the status bar the same white as the title bar area directly below it.
    SystemBarColors(statusBarColor = Surface, lightStatusIcons = true)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Raw text as typed, kept untrimmed so the field shows exactly what the user entered.
    var inputText by remember { mutableStateOf("") }
    var showConfirmDialog by remember { mutableStateOf(false) }
    // True from the moment deletion is confirmed until the coroutine ends, on success or failure.
    var submitting by remember { mutableStateOf(false) }
    // Only surrounding whitespace is ignored. The phrase with spaces before or after it passes,
    // but a space inside it or any extra character fails the comparison and keeps the button
    // disabled.
    val fixedText = inputText.trim()
    val canSubmit = fixedText == REQUIRED_TEXT

    // Called on every recomposition with the current flag, so the loading dialog appears and
    // disappears as submitting changes.
    showLoadingDialog(submitting, "注销中…")

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PageBackground)
            .statusBarsPadding()
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .background(Surface)
        ) {
            TitleBarContent(
                title = "账号注销",
                leftIconPainter = painterResource(R.mipmap.A),
                onBackClick = { navController.popBackStack() },
                showDivider = true
            )
        }
        // Only the area below the title bar scrolls, so the back button stays fixed while the
        // notices and form move.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(Surface)
                    .padding(horizontal = 16.dp, vertical = 18.dp)
            ) {
                Text(
                    text = "注销前请认真阅读以下风险提示，注销后，您的账号将无法使用，影响范围包括但不限于：",
                    color = TextPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 22.sp
                )
                Spacer(Modifier.height(16.dp))
                // A divider goes before every entry except the first, so four entries get three
                // dividers here; the divider after the loop closes the list.
                riskItems.forEachIndexed { index, item ->
                    if (index > 0) {
                        HorizontalDivider(
                            modifier = Modifier.fillMaxWidth(),
                            thickness = 1.dp,
                            color = DividerColor
                        )
                    }
                    DeletionRiskRow(
                        index = index + 1,
                        title = item.title,
                        detail = item.detail
                    )
                }
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 1.dp,
                    color = DividerColor
                )
                Spacer(Modifier.height(20.dp))
                Text(
                    text = "输入\"$REQUIRED_TEXT\"，即可提交注销申请",
                    color = TextPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 22.sp
                )
                Spacer(Modifier.height(10.dp))
                // The options and actions come back as a pair configured for a single-line field.
                val (keyboardOptions, keyboardActions) = ImeFormKeyboard.keyboard(singleLine = true)
                BasicTextField(
                    value = inputText,
                    onValueChange = { inputText = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = 52.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(PageBackground),
                    singleLine = true,
                    keyboardOptions = keyboardOptions,
                    keyboardActions = keyboardActions,
                    textStyle = TextStyle(
                        color = if (inputText.isEmpty()) Color.Transparent else TextPrimary,
                        fontSize = 15.sp,
                        textAlign = TextAlign.Center
                    ),
                    decorationBox = { innerTextField ->
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .defaultMinSize(minHeight = 52.dp)
                                .padding(horizontal = 14.dp, vertical = 12.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // The hint is drawn only while the field is empty. It sits in the same
                            // centered Box as the real text field, which is drawn after it and
                            // therefore on top.
                            if (inputText.isEmpty()) {
                                Text(
                                    text = "请输入\"$REQUIRED_TEXT\"",
                                    modifier = Modifier.fillMaxWidth(),
                                    color = InputError,
                                    fontSize = 15.sp,
                                    textAlign = TextAlign.Center
                                )
                            }
                            Box(
                                modifier = Modifier.fillMaxWidth(),
                                contentAlignment = Alignment.Center
                            ) {
                                innerTextField()
                            }
                        }
                    }
                )
                Spacer(Modifier.height(20.dp))
                // When disabled, the button keeps its color at 45% opacity rather than switching
                // to a different color.
                val buttonBg = if (canSubmit) DangerRed else DangerRed.copy(alpha = 0.45f)
                // The click only opens the confirmation dialog; nothing is cleared until the
                // dialog's right button is pressed.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(buttonBg)
                        .clickable(
                            enabled = canSubmit,
                            onClick = { showConfirmDialog = true }
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "申请注销账号",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
                Spacer(Modifier.height(16.dp))
            }
        }
    }

    // The dialog and its deletion callback are composed only while the flag is set.
    if (showConfirmDialog) {
        // Remembered with the scope, context and navController as keys, so the same lambda is
        // reused across recompositions and rebuilt only if one of them changes.
        val doDelete: () -> Unit = remember(scope, context, navController) {
            {
                // The dialog is closed first, so only the loading dialog is visible while the work
                // runs.
                showConfirmDialog = false
                submitting = true
                scope.launch {
                    try {
                        // Clearing runs on the IO dispatcher; the toast and navigation after it
                        // run back on the scope's own dispatcher.
                        withContext(Dispatchers.IO) {
                            CacheCleaner.clearWithContext(context, null)
                        }
                        Toaster.show(context, "账号已注销")
                        // Pops back to the "main" destination while keeping it, then pushes the
                        // login route. launchSingleTop avoids a second login entry if login is
                        // already on top.
                        navController.navigate(AppRoutes.loginPath()) {
                            popUpTo("main") { inclusive = false }
                            launchSingleTop = true
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // Any other failure keeps the user on this page with a message built from
                        // the exception, falling back to the given text.
                        Toaster.show(context, ApiCalls.errorMessage(e, "注销失败"))
                    } finally {
                        // Runs on success, failure and cancellation, so the loading dialog is
                        // cleared whenever the coroutine ends.
                        submitting = false
                    }
                }
            }
        }
        ShowTwoButtonDialog(
            title = "确定要永久注销账号吗？",
            message = "注销后所有数据将被清除，且无法恢复",
            leftButtonText = "取消",
            rightButtonText = "确定",
            rightButtonColor = Color(0xFFFF2222),
            onLeftButtonClick = { showConfirmDialog = false },
            onDismissRequest = { showConfirmDialog = false },
            onRightButtonClick = doDelete
        )
    }
}

/**
 * Draws one notice as a bold numbered title over a smaller grey detail line. For example, index 2
 * prefixes the title with "2. ". The vertical padding spaces each notice away from the dividers
 * drawn around it.
 */
@Composable
private fun DeletionRiskRow(
    index: Int,
    title: String,
    detail: String
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 14.dp)
    ) {
        Text(
            text = "$index. $title",
            color = TextPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 22.sp
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = detail,
            color = TextSecondary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 20.sp
        )
    }
}
