/*
 * Builds the login screen and runs its ways of logging in. Field and flag state lives in remember
 * holders. Several of them stay as MutableState objects because the top-level helpers
 * sendLoginCode and startLoginCountdown read and write them. The SMS way goes from the get-code
 * tap through the captcha dialog to sendLoginCode and a countdown job. submit drives every login
 * request through initChannel under the loggingIn guard and hands the Result to onLoginResult,
 * which toasts and calls leaveLoginPage. The countdown job is cancelled when the page leaves
 * composition.
 */
package app.drama.ui

import android.content.Context
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import api.ApiCalls
import api.UserLoginRequest
import api.UserLoginResultDto
import app.account.SyncGuard
import app.common.Toaster
import app.common.VerifyCodeHelper
import app.common.isValidPhone
import app.login.QuickLoginHelper
import app.navigation.AppRoutes
import app.navigation.PendingNavigation
import app.payment.alipay.BidInitializer
import app.payment.alipay.QqConnectManager
import app.ui.AgreementLinkedText
import app.ui.buildAgreementText
import app.ui.components.ImeFormKeyboard
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import app.ui.dialog.showGraphicCaptchaDialog
import app.ui.dialog.showLoadingDialog
import com.fendetra.view.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Login page, route `login?goHome=`: phone + SMS code (graphic captcha, then RecordStore through
 * loadState), one-click login (QuickLoginHelper), WeChat (BidInitializer) and QQ (QqConnectManager).
 * Every way ends in initChannel → ProfileUpdater.applyUpdate → UserSession.saveLoginResult. With
 * [goHome] the home tab is selected after login.
 */
@Composable
fun loginPage(navController: NavController, goHome: Boolean = false) {
    val context = LocalContext.current
    // May be null; then one-click login does nothing, and the WeChat and QQ icons show a toast
    // instead.
    val activity = LocalActivity.current
    val scope = rememberCoroutineScope()

    // Kept as a state object as well as delegated, because sendLoginCode reads the phone from it
    // when the captcha passes, not when the tap happened.
    val phoneState = remember { mutableStateOf("") }
    var phone by phoneState
    var code by remember { mutableStateOf("") }
    var agreed by remember { mutableStateOf(false) }
    var captchaVisible by remember { mutableStateOf(false) }
    val sending = remember { mutableStateOf(false) }
    val loggingIn = remember { mutableStateOf(false) }
    val codeSent = remember { mutableStateOf(false) }
    val countdown = remember { mutableIntStateOf(0) }
    // Holds the running countdown coroutine, so a new countdown can cancel the old one and
    // disposal can stop it.
    val job = remember { mutableStateOf<Job?>(null) }

    // The one-click number is fetched ahead, so the one-click sheet opens without waiting.
    LaunchedEffect(Unit) {
        // runCatching swallows a prefetch failure; the page works without it, and one-click then
        // just has nothing prepared.
        runCatching { prefetchOneClick(context.applicationContext) }
    }
    // Cancels a running countdown when the page leaves composition and clears the reference.
    DisposableEffect(Unit) {
        onDispose {
            job.value?.cancel()
            job.value = null
        }
    }

    SystemBarColors(statusBarColor = loginWhite, lightStatusIcons = true)

    // The captcha dialog exists only while the flag is set; a pass closes it and then sends the
    // code.
    if (captchaVisible) {
        showGraphicCaptchaDialog(
            onDismiss = { captchaVisible = false },
            onVerified = {
                captchaVisible = false
                sendLoginCode(context, scope, phoneState, sending, countdown, codeSent, job)
            },
        )
    }
    // One dialog covers both busy states, and the sending message wins when both flags are set.
    showLoadingDialog(
        isVisible = sending.value || loggingIn.value,
        message = if (sending.value) "发送中…" else "登录中…",
    )

    // The order matters: a running countdown is checked first, so at 42 seconds left the toast
    // shows even for an invalid phone. Then phone validity is checked, and a send already in
    // flight makes the tap do nothing.
    val onGetCode: () -> Unit = {
        when {
            countdown.intValue > 0 -> VerifyCodeHelper.showCountdownToast(context, countdown.intValue)
            !isValidPhone(phone) -> Toaster.show(context, "请输入正确的手机号")
            !sending.value -> captchaVisible = true
        }
    }
    // The agreement must be accepted before any way of logging in starts.
    fun requireAgreement(): Boolean {
        // Shows the toast and returns false, so every caller stops before starting its login.
        if (!agreed) Toaster.show(context, "请先阅读并同意用户协议和隐私政策")
        return agreed
    }
    // Cancellation is dropped silently; any other error shows the API message, with "登录失败" when
    // there is none.
    val onLoginResult: (Result<UserLoginResultDto>) -> Unit = { result ->
        val error = result.exceptionOrNull()
        if (error == null) {
            Toaster.show(context, "登录成功")
            // Launched without waiting, so leaving the page is not held up by the sync.
            scope.launch { SyncGuard.syncOnce() }
            leaveLoginPage(navController, goHome)
        } else if (error !is CancellationException) {
            Toaster.show(context, ApiCalls.errorMessage(error, "登录失败"))
        }
    }
    fun submit(request: UserLoginRequest) {
        // Double taps, or a second login way started while one runs, return here without a second
        // request.
        if (loggingIn.value) return
        loggingIn.value = true
        scope.launch {
            // finally clears loggingIn before the result is handled, so the loading dialog closes
            // before the toast and navigation. If initChannel throws, the flag is still cleared.
            val result = try {
                initChannel(context, request)
            } finally {
                loggingIn.value = false
            }
            onLoginResult(result)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(loginWhite)
            .statusBarsPadding(),
    ) {
        TitleBarContent(
            title = "",
            leftIconPainter = painterResource(id = R.mipmap.A),
            onBackClick = { navController.popBackStack() },
            showDivider = false,
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 32.dp),
        ) {
            Spacer(modifier = Modifier.height(24.dp))
            Text(text = "手机号登录", color = loginTextColor, fontSize = 24.sp, fontWeight = FontWeight.Medium)
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = "未注册的手机号验证后将自动创建账号", color = loginHintColor, fontSize = 13.sp)
            Spacer(modifier = Modifier.height(36.dp))

            LoginInputRow(iconRes = R.mipmap.p) {
                // Any edit that would pass 11 characters or hold a non-digit is rejected whole.
                // Pasting "138 0000" leaves the old value unchanged.
                LoginTextField(
                    value = phone,
                    placeholder = "请输入手机号",
                    onValueChange = { value -> if (value.length <= 11 && value.all(Char::isDigit)) phone = value },
                    modifier = Modifier.weight(1f),
                )
            }
            HorizontalDivider(thickness = 1.dp, color = loginDividerColor)
            Spacer(modifier = Modifier.height(12.dp))
            LoginInputRow(iconRes = R.mipmap.q) {
                // Same rule as the phone field, capped at 6 digits.
                LoginTextField(
                    value = code,
                    placeholder = "请输入验证码",
                    onValueChange = { value -> if (value.length <= 6 && value.all(Char::isDigit)) code = value },
                    modifier = Modifier.weight(1f),
                )
                // The label comes from the countdown and whether a code was sent. It stays
                // clickable while counting, and onGetCode turns that tap into a countdown toast.
                Text(
                    text = VerifyCodeHelper.getResendLabel(countdown.intValue, codeSent.value),
                    color = if (countdown.intValue > 0) loginHintColor else loginAccentColor,
                    fontSize = 14.sp,
                    modifier = Modifier.clickable(onClick = onGetCode),
                )
            }
            HorizontalDivider(thickness = 1.dp, color = loginDividerColor)
            Spacer(modifier = Modifier.height(40.dp))

            // Login needs a valid phone and exactly 6 code digits; otherwise the button dims to
            // 40% alpha and ignores taps.
            val canLogin = isValidPhone(phone) && code.length == 6
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(if (canLogin) loginAccentColor else loginAccentColor.copy(alpha = 0.4f))
                    .clickable(enabled = canLogin) {
                        if (requireAgreement()) {
                            // The agreementAccepted flag is only sent after requireAgreement has
                            // passed.
                            submit(UserLoginRequest.ofMobileSms(phone.trim(), code.trim(), agreementAccepted = true))
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(text = "登录", color = loginWhite, fontSize = 16.sp)
            }
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = "本机号码一键登录",
                color = loginAccentColor,
                fontSize = 14.sp,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .clickable {
                        // Because of the short-circuit, with no activity the agreement check never
                        // runs and no toast shows.
                        if (activity == null || !requireAgreement()) return@clickable
                        // One-click login does not go through submit or onLoginResult here. The
                        // helper gets goHome and drives loggingIn itself, so it shares the same
                        // loading dialog.
                        QuickLoginHelper.loginOneKey(
                            activity = activity,
                            uiScope = scope,
                            appContext = context.applicationContext,
                            navController = navController,
                            selectHomeTab = goHome,
                            setUiLoading = { loggingIn.value = it },
                        )
                    },
            )
            Spacer(modifier = Modifier.height(48.dp))
        }

        Text(
            text = "其他登录方式",
            color = loginHintColor,
            fontSize = 12.sp,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )
        Spacer(modifier = Modifier.height(16.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
        ) {
            LoginChannelIcon(iconRes = R.mipmap.u1, description = "微信登录") {
                if (activity == null) {
                    Toaster.show(context, "无法拉起微信，请稍后重试")
                } else if (requireAgreement()) {
                    // The auth code from the WeChat callback goes through submit like the other
                    // ways.
                    BidInitializer.loginWeChat(activity) { authCode ->
                        submit(UserLoginRequest.ofAuthCode(authCode, agreementAccepted = true))
                    }
                }
            }
            Spacer(modifier = Modifier.width(48.dp))
            LoginChannelIcon(iconRes = R.mipmap.t1, description = "QQ登录") {
                if (activity == null) {
                    Toaster.show(context, "无法拉起 QQ，请稍后重试")
                } else if (requireAgreement()) {
                    // The QQ access token goes through submit, under the same loggingIn guard.
                    QqConnectManager.login(activity, scope, context.applicationContext) { accessToken ->
                        submit(UserLoginRequest.ofAccessToken(accessToken, agreementAccepted = true))
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(20.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 32.dp, end = 32.dp, bottom = 24.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is the agreement checkbox; tapping toggles agreed, and alpha 1 or 0.4 shows
            // its state.
            Image(
                painter = painterResource(id = R.mipmap.l),
                contentDescription = if (agreed) "已同意" else "未同意",
                modifier = Modifier
                    .size(14.dp)
                    .clickable { agreed = !agreed },
                alpha = if (agreed) 1f else 0.4f,
            )
            // Each agreement link opens its detail page by key and title, single-top.
            AgreementLinkedText(
                text = buildAgreementText(color = loginAccentColor),
                modifier = Modifier.padding(start = 6.dp),
                style = TextStyle(fontSize = 12.sp),
                color = loginHintColor,
                onOpenAgreement = { key, title ->
                    navController.navigate(AppRoutes.agreementDetailPath(key, title)) { launchSingleTop = true }
                },
            )
        }
    }
}

/**
 * After a login: goHome selects the home tab. The page is popped; when it is the only page, main
 * replaces it.
 */
private fun leaveLoginPage(navController: NavController, goHome: Boolean) {
    // Pending tab 0 is read by MainPage when it resumes or gets a tab event, which selects the
    // home tab there.
    if (goHome) {
        PendingNavigation.setPendingTab(0)
    }
    // With a page below, login just pops back to it; otherwise popUpTo(0) inclusive clears the
    // whole stack before HOME opens.
    if (navController.previousBackStackEntry != null) {
        navController.popBackStack()
    } else {
        navController.navigate(AppRoutes.HOME) {
            popUpTo(0) { inclusive = true }
            launchSingleTop = true
        }
    }
}

/**
 * Sends the login code (kind 1) to the entered phone and starts the countdown from the server's
 * value, or 60 s when it gives none.
 */
private fun sendLoginCode(
    context: Context,
    scope: CoroutineScope,
    phoneState: MutableState<String>,
    sending: MutableState<Boolean>,
    countdown: MutableIntState,
    codeSent: MutableState<Boolean>,
    job: MutableState<Job?>,
) {
    // Re-entry guard: a second verified captcha while a send runs does nothing.
    if (sending.value) return
    sending.value = true
    scope.launch {
        try {
            // The phone is read from the state holder now, so a later edit in the field cannot
            // change this request.
            val result = loadState(phoneState)
            codeSent.value = true
            // A null or non-positive server value falls back to 60: 0 gives 60, 90 gives 90.
            startLoginCountdown(scope, job, countdown, result.countdown?.takeIf { it > 0 } ?: 60)
            Toaster.show(context, "验证码已发送")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Toaster.show(context, ApiCalls.errorMessage(error, "验证码发送失败"))
        } finally {
            // Cleared on success, failure and cancellation alike, so the loading dialog and the
            // get-code button recover.
            sending.value = false
        }
    }
}

/**
 * Cancels any earlier countdown, then counts down once per second. From 3 it shows 3, 2, 1, then
 * after about 3 s finally sets 0, which also happens on cancel, so the label never stays stuck.
 */
private fun startLoginCountdown(
    scope: CoroutineScope,
    job: MutableState<Job?>,
    countdown: MutableIntState,
    seconds: Int,
) {
    job.value?.cancel()
    job.value = scope.launch {
        try {
            for (value in seconds downTo 1) {
                countdown.intValue = value
                delay(1000L)
            }
        } finally {
            countdown.intValue = 0
        }
    }
}

/**
 * A fixed 52 dp row with a 20 dp icon; content runs in RowScope so the fields can use weight(1f).
 */
@Composable
private fun LoginInputRow(iconRes: Int, content: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(painter = painterResource(id = iconRes), contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(modifier = Modifier.width(12.dp))
        content()
    }
}

@Composable
private fun LoginTextField(
    value: String,
    placeholder: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // ImeFormKeyboard gives a pair: first is the keyboard options and second the keyboard actions
    // for a number pad.
    val keyboard = ImeFormKeyboard.keyboard(keyboardType = KeyboardType.Number)
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        singleLine = true,
        textStyle = TextStyle(color = loginTextColor, fontSize = 16.sp),
        keyboardOptions = keyboard.first,
        keyboardActions = keyboard.second,
        decorationBox = { inner ->
            Box(contentAlignment = Alignment.CenterStart) {
                // The placeholder is drawn only while the value is empty, under the inner text
                // field in the same Box.
                if (value.isEmpty()) {
                    Text(text = placeholder, color = loginPlaceholderColor, fontSize = 16.sp)
                }
                inner()
            }
        },
    )
}

/**
 * A round 44 dp tappable icon for one third-party login way.
 */
@Composable
private fun LoginChannelIcon(iconRes: Int, description: String, onClick: () -> Unit) {
    Image(
        painter = painterResource(id = iconRes),
        contentDescription = description,
        modifier = Modifier
            .size(44.dp)
            .clip(RoundedCornerShape(22.dp))
            .clickable(onClick = onClick),
    )
}

/**
 * Colors shared by every part of the login page.
 */
private val loginWhite = Color(0xFFFFFFFF)
private val loginTextColor = Color(0xFF333333)
private val loginHintColor = Color(0xFF999999)
private val loginPlaceholderColor = Color(0xFFCCCCCC)
private val loginDividerColor = Color(0xFFECECEC)
private val loginAccentColor = Color(0xFFFF7D00)
