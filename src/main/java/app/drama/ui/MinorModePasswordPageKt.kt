/*
 * Runs the four-digit password screen for minor (youth) mode, whose title, text, button label and
 * button behaviour all switch on the MinorModeParser page type. Set and ResetSet keep the first
 * entry in PasswordStore and move to the matching confirm route. Confirm and ResetConfirm compare
 * the new entry with that stored value before calling RemoteConfigManager. Close checks
 * PasswordLock before and after a server attempt, and its forgot-password link starts the reset
 * path. MinorModePasswordPage owns the input and loading state, and handleAction changes them only
 * through the callbacks it is given.
 */
package app.drama.ui

import android.content.Context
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.account.UserSession
import app.agreement.AgreementLinks
import app.common.Toaster
import app.config.RemoteConfigManager
import app.navigation.AgreementNavigation
import app.navigation.AppRoutes
import app.store.NotificationStatus
import app.store.PasswordLock
import app.store.PasswordStore
import app.ui.components.ImeFormKeyboard
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import app.ui.dialog.showLoadingDialog
import api.ApiCalls
import com.fendetra.view.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * AccentColor marks the active digit box, fills the action button and colours the reset link;
 * BorderColor outlines the inactive boxes.
 */
private val AccentColor = Color(0xFFFF7700)
private val BorderColor = Color(0xFFE0E0E0)
private val TextColor = Color(0xFF333333)
private val LinkColor = Color(0xFF999999)

@Composable
fun MinorModePasswordPage(
    navController: NavController,
    pageType: MinorModeParser
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both states are keyed on pageType, so moving to another page type starts with an empty entry
    // and no loading flag.
    var password by remember(pageType) { mutableStateOf("") }
    var isLoading by remember(pageType) { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    // The button works only with exactly four digits and no request in flight.
    val actionEnabled = password.length == 4 && !isLoading

    // The loading dialog follows isLoading, which handleAction switches on before each network
    // call and off in its finally block.
    showLoadingDialog(isLoading, "处理中…")

    SystemBarColors(statusBarColor = Color.White, true)

    // Runs once for each page type. It focuses the hidden field so the keyboard opens, then leaves
    // the page at once if it cannot be used.
    LaunchedEffect(pageType) {
        NotificationStatus.sync(context.applicationContext)
        focusRequester.requestFocus()
        when (pageType) {
            MinorModeParser.Close -> {
                if (PasswordLock.isLocked(context)) {
                    // Rounds the remaining lock time up to whole minutes, with a floor of one. For
                    // example, 61,000 ms gives 120,999 / 60,000 = 2, and 0 ms gives 0, which is
                    // raised to 1.
                    val minutes = ((PasswordLock.getRemainingLockMillis(context) + 59_999) / 60_000)
                        .toInt()
                        .coerceAtLeast(1)
                    Toaster.show(context, "操作已锁定，请约${minutes}分钟后再试")
                    navController.popBackStack()
                }
            }

            MinorModeParser.ResetSet,
            MinorModeParser.ResetConfirm -> {
                // A reset only makes sense after phone verification has stored a phone number, so
                // without one the page pops straight back.
                val phone = PasswordStore.savedPhone()
                if (phone.isNullOrBlank()) {
                    Toaster.show(context, "请先完成手机验证")
                    navController.popBackStack()
                }
            }

            else -> Unit
        }
    }

    // Every `when` here lists all five page types without an else branch, so a new type must be
    // added to each one.
    val title = when (pageType) {
        MinorModeParser.Set -> "设置密码"
        MinorModeParser.Confirm -> "确认密码"
        MinorModeParser.Close -> "关闭未成年人模式"
        MinorModeParser.ResetSet -> "重置密码"
        MinorModeParser.ResetConfirm -> "确认密码"
    }
    val subtitle = when (pageType) {
        MinorModeParser.Set -> "启动未成年人模式，需先设置密码。该密码用于关闭未成年人模式。"
        MinorModeParser.Confirm -> "请再次输入密码"
        MinorModeParser.Close -> "请输入开启未成年人模式时，设置的密码"
        MinorModeParser.ResetSet -> "请设置 4 位数字密码，用于关闭未成年人模式。"
        MinorModeParser.ResetConfirm -> "请再次输入密码"
    }
    val actionText = when (pageType) {
        MinorModeParser.Set,
        MinorModeParser.ResetSet -> "下一步"
        MinorModeParser.Confirm,
        MinorModeParser.Close,
        MinorModeParser.ResetConfirm -> "确定"
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TitleBarContent(
            title = title,
            leftIconPainter = painterResource(id = R.mipmap.A),
            onBackClick = { navController.popBackStack() }
        )
        Spacer(modifier = Modifier.height(32.dp))

        Text(
            text = subtitle,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp),
            color = TextColor,
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            lineHeight = 22.sp
        )
        Spacer(modifier = Modifier.height(40.dp))

        // Chooses the highlighted box. With fewer than four digits it is the next empty box. Once
        // four are entered it stays on the last box (index 3) and does not move past the row.
        val filledCount = if (password.length >= 4) {
            3
        } else {
            password.length
        }
        // Tapping the digit row re-focuses the hidden field. This brings the keyboard back after
        // it has been dismissed, and the null indication means there is no ripple.
        val interactionSource = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .clickable(interactionSource = interactionSource, indication = null) {
                    focusRequester.requestFocus()
                },
            contentAlignment = Alignment.Center
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                repeat(4) { index ->
                    val char = password.getOrNull(index)?.toString().orEmpty()
                    // Only one box is outlined in the accent colour at a time.
                    val isActive = index == filledCount
                    Box(
                        modifier = Modifier
                            .size(56.dp)
                            .border(1.dp, if (isActive) AccentColor else BorderColor)
                            .background(Color.White),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = char,
                            color = TextColor,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }

            // The helper returns a pair: the first value supplies the keyboard options and the
            // second the keyboard actions for the number keyboard. The field below keeps only
            // digits and cuts the entry to four, so pasting "12a345" gives "1234".
            val keyboardAction = ImeFormKeyboard.keyboard(
                keyboardType = KeyboardType.Number,
                true
            )
            // Invisible field over the digit boxes that receives the keyboard input
            BasicTextField(
                value = password,
                onValueChange = { value ->
                    password = value.filter { it.isDigit() }.take(4)
                },
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(0f)
                    .focusRequester(focusRequester),
                textStyle = TextStyle(color = Color.Transparent, fontSize = 16.sp),
                singleLine = true,
                keyboardOptions = keyboardAction.first,
                keyboardActions = keyboardAction.second,
                cursorBrush = SolidColor(Color.Transparent)
            )
        }

        // A disabled button stays visible at reduced opacity, and its clickable is turned off
        // through actionEnabled.
        val buttonAlpha = if (actionEnabled) 1f else 0.45f
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 40.dp)
                .padding(top = 30.dp)
                .height(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(AccentColor.copy(alpha = buttonAlpha))
                .clickable(enabled = actionEnabled) {
                    // The current isLoading value is passed in so handleAction can ignore a second
                    // tap. The two lambdas let it clear the entry and toggle loading in this
                    // composable's state.
                    handleAction(
                        type = pageType,
                        password = password,
                        context = context,
                        navController = navController,
                        scope = scope,
                        isLoading = isLoading,
                        onPasswordChange = { password = it },
                        onLoadingChange = { isLoading = it }
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            Text(text = actionText, color = Color.White, fontSize = 16.sp)
        }

        // Only the Close page shows the forgot-password row; every other page type just gets
        // bottom spacing.
        if (pageType != MinorModeParser.Close) {
            Spacer(modifier = Modifier.height(24.dp))
        } else {
            Spacer(modifier = Modifier.height(20.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 32.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "忘记密码？", color = LinkColor, fontSize = 14.sp)
                Text(
                    text = "点我解决",
                    modifier = Modifier.clickable {
                        // When the account has a phone number, the stored password is cleared and
                        // the phone binding route opens, which begins the reset path. Otherwise
                        // the user is told to contact support and the customer-service agreement
                        // page opens.
                        if (UserSession.hasPhone(context)) {
                            PasswordStore.clear()
                            navController.navigate(AppRoutes.phoneBindPath()) {
                                launchSingleTop = true
                            }
                        } else {
                            Toaster.show(context, "当前账号未绑定手机号，请联系客服~")
                            AgreementNavigation.navigateToAgreementCode(
                                navController,
                                AgreementLinks.RouteName.APP_CS
                            )
                        }
                    },
                    color = AccentColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

/**
 * Acts on a complete four-digit entry for the given page type. Steps that need no server call run
 * at once; network steps run in the screen's coroutine scope and report progress through
 * onLoadingChange.
 */
private fun handleAction(
    type: MinorModeParser,
    password: String,
    context: Context,
    navController: NavController,
    scope: CoroutineScope,
    isLoading: Boolean,
    onPasswordChange: (String) -> Unit,
    onLoadingChange: (Boolean) -> Unit
) {
    // Guards against a repeated tap while a request started by an earlier tap is still running.
    if (isLoading) return
    when (type) {
        MinorModeParser.Set -> {
            // Keeps the first entry so the Confirm page can compare against it, because the
            // confirm page gets a fresh, empty password state.
            PasswordStore.savePassword(password)
            navController.navigate(AppRoutes.minorModePasswordPath("confirm"))
        }

        MinorModeParser.Confirm -> {
            // If the first entry is missing, for example because it was cleared, the user is sent
            // back to enter it again.
            val first = PasswordStore.savedPassword()
            if (first == null) {
                Toaster.show(context, "请重新设置密码")
                navController.popBackStack()
                return
            }
            if (password != first) {
                Toaster.show(context, "两次密码不一致")
                return
            }
            // The access-token check comes before loading is set, so a logged-out user never sees
            // the dialog.
            if (UserSession.getAccessToken(context) == null) {
                Toaster.show(context, "请先登录")
                return
            }

            // Loading is set before launch so the button and dialog update before the request
            // starts.
            onLoadingChange(true)
            scope.launch {
                try {
                    // Turns youth mode on at the server with the confirmed password sent as both
                    // password and confirmation. The stored first entry is cleared only after
                    // success.
                    RemoteConfigManager.fetchConfig(
                        context = context,
                        youthMode = true,
                        password = password,
                        confirmPassword = password
                    )
                    PasswordStore.clear()
                    Toaster.show(context, "未成年人模式已开启")
                    navigateMainSingle(navController)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Toaster.show(context, ApiCalls.errorMessage(e, "开启失败，请稍后重试"))
                } finally {
                    onLoadingChange(false)
                }
            }
        }

        MinorModeParser.Close -> {
            // Checked again here because the lock can start while the page is open, after the
            // check on entry.
            if (PasswordLock.isLocked(context)) {
                val minutes = ((PasswordLock.getRemainingLockMillis(context) + 59_999) / 60_000)
                    .toInt()
                    .coerceAtLeast(1)
                Toaster.show(
                    context,
                    "操作已锁定，请约${minutes}分钟后再试"
                )
                return
            }
            if (UserSession.getAccessToken(context) == null) {
                Toaster.show(context, "请先登录")
                return
            }

            onLoadingChange(true)
            scope.launch {
                try {
                    RemoteConfigManager.fetchConfig(
                        context = context,
                        youthMode = false,
                        password = password
                    )
                    // A correct password clears the wrong-attempt record before the app returns to
                    // the main screen.
                    PasswordLock.reset(context)
                    Toaster.show(context, "已退出未成年人模式")
                    navigateMainSingle(navController)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Any failure counts as a wrong attempt, including one that is not about the
                    // password. When this attempt triggers the lock, a fixed lock message replaces
                    // the server error.
                    val locked = PasswordLock.recordWrongPassword(context)
                    if (locked) {
                        Toaster.show(context, "密码错误次数过多，15分钟内无法验证")
                    } else {
                        Toaster.show(context, ApiCalls.errorMessage(e, "密码错误，请重新输入"))
                    }
                    // The entry is cleared after a failed attempt, which also disables the button
                    // until four new digits are typed.
                    onPasswordChange("")
                } finally {
                    onLoadingChange(false)
                }
            }
        }

        MinorModeParser.ResetSet -> {
            // Same as Set, but it goes to the reset confirm route so the second entry follows the
            // reset flow.
            PasswordStore.savePassword(password)
            navController.navigate(AppRoutes.minorModePasswordPath("reset_confirm"))
        }

        MinorModeParser.ResetConfirm -> {
            val first = PasswordStore.savedPassword()
            if (first == null) {
                Toaster.show(context, "请重新设置密码")
                navController.popBackStack()
                return
            }
            if (password != first) {
                Toaster.show(context, "两次密码不一致")
                return
            }

            // The saved phone value is sent as verifyToken to fetchAndApply. Without it the reset
            // cannot go ahead, so the page pops back.
            val phone = PasswordStore.savedPhone()
            if (phone.isNullOrBlank()) {
                Toaster.show(context, "请先完成手机验证")
                navController.popBackStack()
                return
            }
            if (UserSession.getAccessToken(context) == null) {
                Toaster.show(context, "请先登录")
                return
            }

            onLoadingChange(true)
            scope.launch {
                try {
                    RemoteConfigManager.fetchAndApply(
                        context = context,
                        verifyToken = phone,
                        newPassword = password,
                        confirmPassword = password
                    )
                    PasswordStore.clear()
                    Toaster.show(context, "密码重置成功")
                    // After a reset, the app returns to the Close page, which stays on the stack
                    // because inclusive is false, so the user can enter the new password there.
                    navController.popBackStack(
                        AppRoutes.minorModePasswordPath("close"),
                        inclusive = false
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Toaster.show(context, ApiCalls.errorMessage(e, "密码重置失败，请稍后重试"))
                } finally {
                    onLoadingChange(false)
                }
            }
        }
    }
}

/**
 * Pops everything above the "main" route and leaves main on top; both youth-mode changes finish
 * here.
 */
private fun navigateMainSingle(navController: NavController) {
    navController.popBackStack("main", inclusive = false)
}
