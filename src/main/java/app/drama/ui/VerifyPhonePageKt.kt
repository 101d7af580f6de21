/*
 * Runs a phone-verification screen and handles sending the code, the resend countdown and the
 * confirm step. The mode string picks the flow: "change_phone" gets its own body, and every other
 * value, "minor_reset" included, uses the minor-reset body. VerifyPhonePage holds all the state:
 * the entered code, the countdown, the running countdown job, the sending and verifying flags, and
 * whether the captcha dialog is shown. It passes values and callbacks down to two stateless body
 * composables, which share the icon row, the code row and the primary button. A tap on the resend
 * label runs onAction, which calls one of the two send functions. On success they set codeSent and
 * call startCountdown, which owns the single countdown job. Confirm launches the matching verify
 * call with the entered code.
 */
package app.drama.ui

import android.content.Context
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
import app.account.LinkStore
import app.account.RecordStore
import app.account.UserSession
import app.agreement.AgreementLinks
import app.common.maskPhone
import app.common.Toaster
import app.common.VerifyCodeHelper
import app.navigation.AgreementNavigation
import app.ui.components.ImeFormKeyboard
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import app.ui.dialog.showGraphicCaptchaDialog
import app.ui.dialog.showLoadingDialog
import api.ApiCalls
import com.fendetra.view.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Phone verification page; [mode] selects the minor-reset or the change-phone flow.
 */
@Composable
public fun VerifyPhonePage(navController: NavController, mode: String = "minor_reset") {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // When mode is neither string, both flags are false. The minor-reset body is then shown and
    // onAction falls through to opening the captcha dialog.
    val isMinorReset = mode == "minor_reset"
    val isChangePhone = mode == "change_phone"
    // Read once and kept with remember, so later session changes are not picked up here. A null
    // phone becomes an empty string, which every blank check below treats as having no bound
    // phone.
    val phone = remember { UserSession.getUserPhone(context) ?: "" }
    val maskedPhone = remember {
        // A blank phone is shown as a single dash instead of being passed to maskPhone.
        if (!phone.isBlank()) {
            maskPhone(phone)
        } else {
            "\u2014"
        }
    }

    // Both keys stay fixed for the page's life, so this runs once on entry. Minor-reset needs an
    // access token and a bound phone, and the token check comes first. A missing token shows its
    // toast and leaves the page, so the phone check is never reached in that case.
    LaunchedEffect(isMinorReset, phone) {
        if (isMinorReset) {
            if (UserSession.getAccessToken(context) == null) {
                Toaster.show(context, "\u8BF7\u5148\u767B\u5F55")
                navController.popBackStack()
                return@LaunchedEffect
            }
            if (phone.isBlank()) {
                Toaster.show(
                    context,
                    "\u672A\u7ED1\u5B9A\u624B\u673A\u53F7\uFF0C\u65E0\u6CD5\u91CD\u7F6E\u5BC6\u7801",
                )
                navController.popBackStack()
            }
        }
    }
    // Change-phone checks only for a bound phone, not for an access token. A blank phone shows a
    // toast and pops the page.
    LaunchedEffect(isChangePhone, phone) {
        if (isChangePhone && phone.isBlank()) {
            Toaster.show(context, "\u672A\u7ED1\u5B9A\u624B\u673A\u53F7\uFF0C\u65E0\u6CD5\u66F4\u6362")
            navController.popBackStack()
        }
    }

    var code by remember { mutableStateOf("") }
    // Seconds left before another send is allowed; 0 means no countdown is running. Only
    // startCountdown writes to it.
    val countdown = remember { mutableIntStateOf(0) }
    // Holds the single running countdown coroutine, so startCountdown can cancel it before
    // starting a new one and the dispose hook can stop it.
    val job = remember { mutableStateOf<Job?>(null) }
    var dialogVisible by remember { mutableStateOf(false) }
    // Becomes true after a send succeeds or the captcha is verified. It is passed to the code row
    // as enabled, which feeds the resend label.
    val codeSent = remember { mutableStateOf(false) }
    val sending = remember { mutableStateOf(false) }
    val verifyingState = remember { mutableStateOf(false) }
    // The state object itself is kept so it can be handed to the verify functions, while verifying
    // reads and writes that same state locally.
    var verifying by verifyingState
    // When the page leaves composition, the countdown coroutine is cancelled and the job reference
    // is cleared.
    DisposableEffect(Unit) {
        onDispose {
            job.value?.cancel()
            job.value = null
        }
    }
    // Enables the confirm button only at exactly six characters. The input filter keeps the code
    // to digits, so this means six digits.
    val codeReady = code.length == 6
    val countdownActive = countdown.intValue > 0
    val backgroundColor = white

    // The status bar is painted with the page background so the two match.
    SystemBarColors(
        statusBarColor = backgroundColor,
        lightStatusIcons = true,
    )

    // The captcha success path marks the code as sent and starts the default 60-second countdown
    // without calling either send function.
    if (dialogVisible) {
        showGraphicCaptchaDialog(
            onDismiss = { dialogVisible = false },
            onVerified = {
                dialogVisible = false
                codeSent.value = true
                startCountdown(scope, job, countdown)
                Toaster.show(context, "\u9A8C\u8BC1\u7801\u5DF2\u53D1\u9001")
            },
        )
    }
    // One loading dialog covers both sending and verifying. If both flags are true at once, the
    // sending message wins.
    showLoadingDialog(
        isVisible = sending.value || verifying,
        message = if (sending.value) "\u53D1\u9001\u4E2D\u2026" else "\u9A8C\u8BC1\u4E2D\u2026",
    )

    val title = if (isMinorReset) {
        "\u9A8C\u8BC1\u624B\u673A\u53F7"
    } else {
        "\u66F4\u6362\u624B\u673A\u53F7"
    }
    // While a countdown is running, a tap only shows a toast with the remaining seconds. Otherwise
    // the mode decides which send function runs. Both send functions receive countdownActive as
    // skip, which is always false in these branches.
    val onAction: () -> Unit = {
        when {
            countdownActive -> {
                VerifyCodeHelper.showCountdownToast(context, countdown.intValue)
            }
            isMinorReset -> {
                sendNewPhoneCode(
                    skip = countdownActive,
                    context = context,
                    scope = scope,
                    sending = sending,
                    countdown = countdown,
                    codeSent = codeSent,
                    job = job,
                )
            }
            isChangePhone -> {
                sendOldPhoneCode(
                    skip = countdownActive,
                    context = context,
                    phone = phone,
                    scope = scope,
                    sending = sending,
                    countdown = countdown,
                    codeSent = codeSent,
                    job = job,
                )
            }
            else -> {
                // Reached only when mode is neither "minor_reset" nor "change_phone".
                dialogVisible = true
            }
        }
    }

    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(backgroundColor)
                .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The back icon just pops the navigation stack. Any countdown job is then cancelled by the
        // dispose hook.
        TitleBarContent(
            title = title,
            leftIconPainter = painterResource(id = R.mipmap.A),
            onBackClick = {
                navController.popBackStack()
            },
        )
        // weight(1f) gives the scrolling body all the height left below the title bar.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (isChangePhone) {
                // Used only for "change_phone". Its help link opens the "identity_verification"
                // route as a single top.
                ChangePhoneVerifyOldBody(
                    maskedPhone = maskedPhone,
                    code = code,
                    onCodeChange = { value ->
                        if (value.length <= 6 && value.all(Char::isDigit)) {
                            // Input that is longer than six or contains any non-digit is rejected
                            // whole, and the old value stays. For example, pasting "1234567" or
                            // "12a4" leaves code unchanged.
                            code = value
                        }
                    },
                    countdown = countdown.intValue,
                    enabled = codeSent.value,
                    onGetCode = onAction,
                    codeReady = codeReady,
                    onConfirm = {
                        if (!verifying) {
                            // The flag is set before launching, so a second tap while the call is
                            // suspended finds verifying true and does nothing.
                            verifying = true
                            scope.launch {
                                // Gets a new state that holds a snapshot of the current code. The
                                // shared verifyingState is also passed, so the verifying flag and
                                // the loading dialog follow whatever the call writes to it.
                                verifyPhoneChange(
                                    context = context,
                                    controller = navController,
                                    otpState = mutableStateOf(code),
                                    verifyingState = verifyingState,
                                )
                            }
                        }
                    },
                    onHelp = {
                        navController.navigate("identity_verification") { launchSingleTop = true }
                    },
                )
            } else {
                // Used for "minor_reset" and any unrecognized mode. Its help link shows a toast
                // and then opens the APP_CS agreement route.
                MinorResetVerifyBody(
                    maskedPhone = maskedPhone,
                    code = code,
                    onCodeChange = { value ->
                        if (value.length <= 6 && value.all(Char::isDigit)) {
                            code = value
                        }
                    },
                    countdown = countdown.intValue,
                    enabled = codeSent.value,
                    onGetCode = onAction,
                    codeReady = codeReady,
                    onConfirm = {
                        if (!verifying) {
                            verifying = true
                            scope.launch {
                                // Same pattern as the change-phone confirm: a snapshot of the code
                                // and the shared verifying state are passed in.
                                verifyPhoneReset(
                                    context = context,
                                    controller = navController,
                                    otpState = mutableStateOf(code),
                                    verifyingState = verifyingState,
                                )
                            }
                        }
                    },
                    onHelp = {
                        Toaster.show(
                            context,
                            "\u8BF7\u8054\u7CFB\u5B98\u65B9\u5BA2\u670D\u534F\u52A9\u5904\u7406",
                        )
                        AgreementNavigation.navigateToAgreementCode(navController, AgreementLinks.RouteName.APP_CS)
                    },
                )
            }
            // Bottom padding, so the last row is not flush with the edge when the page scrolls.
            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}

/**
 * Stateless layout: it renders the passed values and forwards every tap to the caller's callbacks.
 * It keeps no state of its own.
 */
@Composable
private fun MinorResetVerifyBody(
    maskedPhone: String,
    code: String,
    onCodeChange: (String) -> Unit,
    countdown: Int,
    enabled: Boolean,
    onGetCode: () -> Unit,
    codeReady: Boolean,
    onConfirm: () -> Unit,
    onHelp: () -> Unit,
) {
    Spacer(modifier = Modifier.height(28.dp))
    Text(
        text = "\u4E3A\u4E86\u4FDD\u62A4\u4F60\u7684\u8D26\u53F7\u5B89\u5168\uFF0C\u9700\u8981\u5BF9\u73B0\u5728\u7ED1\u5B9A\u7684\u624B\u673A\u53F7\u8FDB\u884C\u77ED\u4FE1\u9A8C\u8BC1",
        color = secondaryTextColor,
        fontSize = 14.sp,
        lineHeight = 22.sp,
    )
    Spacer(modifier = Modifier.height(32.dp))
    // Shows the masked phone, or the dash when none is bound. The text is read-only here.
    VerifyPhoneIconRow(iconRes = R.mipmap.p) {
        Text(
            text = maskedPhone,
            color = primaryTextColor,
            fontSize = 16.sp,
        )
    }
    Spacer(modifier = Modifier.height(12.dp))
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 12.dp),
        thickness = 1.dp,
        color = dividerColor,
    )
    Spacer(modifier = Modifier.height(16.dp))
    // A click on the resend label goes to onGetCode, which is the page's onAction.
    VerifyPhoneOtpRow(
        code = code,
        onCodeChange = onCodeChange,
        countdown = countdown,
        enabled = enabled,
        onResendClick = onGetCode,
    )
    Spacer(modifier = Modifier.height(40.dp))
    // Stays disabled until codeReady, that is, until six digits have been entered.
    VerifyPrimaryButton(
        text = "\u9A8C\u8BC1\u5E76\u91CD\u7F6E\u5BC6\u7801",
        enabled = codeReady,
        onClick = onConfirm,
    )
    Spacer(modifier = Modifier.height(24.dp))
    // Help row: a plain prompt text followed by a clickable link text that calls onHelp.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "\u624B\u673A\u53F7\u65E0\u6CD5\u4F7F\u7528\uFF1F",
            color = errorTextColor,
            fontSize = 14.sp,
        )
        Text(
            text = "\u70B9\u6211\u89E3\u51B3",
            modifier =
                Modifier
                    .padding(start = 2.dp)
                    .clickable(onClick = onHelp),
            color = accentColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Places a fixed 20 dp icon and then the content in a weighted box, so the content takes the rest
 * of the row's width.
 */
@Composable
private fun VerifyPhoneIconRow(
    iconRes: Int,
    content: @Composable () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Box(
            modifier = Modifier.weight(1f).padding(start = 12.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }
    }
}

/**
 * Code entry row: a digit field, then the resend label, then a divider. The entered text comes
 * from the caller and all filtering happens in onCodeChange.
 */
@Composable
private fun VerifyPhoneOtpRow(
    code: String,
    onCodeChange: (String) -> Unit,
    countdown: Int,
    enabled: Boolean,
    onResendClick: () -> Unit,
) {
    // The label text comes from the helper, based on the remaining seconds and whether a code has
    // been sent.
    val resendLabel = VerifyCodeHelper.getResendLabel(countdown, enabled)
    // The label is greyed out while a countdown runs, but it stays clickable. Those taps reach
    // onAction, which only shows the countdown toast.
    val resendColor = if (countdown > 0) placeholderColor else accentColor
    // Number keyboard options and actions, supplied by the shared helper.
    val (keyboardOptions, keyboardActions) = ImeFormKeyboard.keyboard(KeyboardType.Number, true)
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Image(
                painter = painterResource(id = R.mipmap.q),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
            BasicTextField(
                value = code,
                onValueChange = onCodeChange,
                modifier = Modifier.weight(1f).padding(start = 12.dp),
                textStyle = TextStyle(color = primaryTextColor, fontSize = 16.sp),
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                singleLine = true,
                decorationBox = { inner ->
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                        // The placeholder appears only while the field is empty. inner() is drawn
                        // after it in the same Box, so the cursor sits over the placeholder.
                        if (code.isEmpty()) {
                            Text(
                                text = "\u8BF7\u8F93\u5165\u9A8C\u8BC1\u7801",
                                color = placeholderColor,
                                fontSize = 16.sp,
                            )
                        }
                        inner()
                    }
                },
            )
            Text(
                text = resendLabel,
                modifier =
                    Modifier
                        .padding(start = 8.dp)
                        .clickable(onClick = onResendClick),
                color = resendColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        HorizontalDivider(
            thickness = 1.dp,
            color = dividerColor,
        )
    }
}

/**
 * Full-width pill button. Its look and its clickability both follow enabled.
 */
@Composable
private fun VerifyPrimaryButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // With enabled false, the button is drawn at 45% alpha and clickable is turned off, so taps
    // are ignored instead of reaching onClick.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(
                    if (enabled) {
                        accentColor
                    } else {
                        accentColor.copy(alpha = 0.45f)
                    },
                )
                .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Sends a code for the minor-reset flow by calling RecordStore.insertRecord. It sets codeSent and
 * starts the countdown from the result, and it always clears the sending flag afterwards.
 */
private fun sendNewPhoneCode(
    skip: Boolean,
    context: Context,
    scope: CoroutineScope,
    sending: MutableState<Boolean>,
    countdown: MutableIntState,
    codeSent: MutableState<Boolean>,
    job: MutableState<Job?>,
) {
    // The sending flag stops a second tap from launching a parallel request while one is in
    // flight. A tap during sending does nothing.
    if (!skip && !sending.value) {
        sending.value = true
        scope.launch {
            try {
                val result = RecordStore.insertRecord(null, 3)
                codeSent.value = true
                // A null result, a null countdown or a countdown of 0 or less falls back to 60.
                // For example, a result countdown of 90 starts at 90 and one of -1 starts at 60.
                val next = result?.countdown?.takeIf { it > 0 } ?: 60
                startCountdown(scope, job, countdown, next)
                Toaster.show(context, "\u9A8C\u8BC1\u7801\u5DF2\u53D1\u9001")
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                Toaster.show(
                    context,
                    ApiCalls.errorMessage(error, "\u9A8C\u8BC1\u7801\u53D1\u9001\u5931\u8D25"),
                )
            } finally {
                // Runs on success, failure and cancellation alike, so the loading dialog always
                // closes.
                sending.value = false
            }
        }
        return
    }
    // With skip true, only the remaining-time toast is shown. With sending already true and skip
    // false, the call does nothing.
    if (skip) {
        VerifyCodeHelper.showCountdownToast(context, countdown.intValue)
    }
}

/**
 * Same flow as sendNewPhoneCode, except that it first requires a non-blank phone and calls
 * LinkStore.deleteByValue(phone). The countdown is still taken from the result's countdown.
 */
private fun sendOldPhoneCode(
    skip: Boolean,
    context: Context,
    phone: String,
    scope: CoroutineScope,
    sending: MutableState<Boolean>,
    countdown: MutableIntState,
    codeSent: MutableState<Boolean>,
    job: MutableState<Job?>,
) {
    if (!skip && !sending.value) {
        // This check comes before sending is set, so a blank phone shows only the toast, with no
        // loading dialog and no request.
        if (phone.isBlank()) {
            Toaster.show(context, "\u672A\u7ED1\u5B9A\u624B\u673A\u53F7\uFF0C\u65E0\u6CD5\u53D1\u9001\u9A8C\u8BC1\u7801")
            return
        }
        sending.value = true
        scope.launch {
            try {
                val result = LinkStore.deleteByValue(phone)
                codeSent.value = true
                val next = result?.countdown?.takeIf { it > 0 } ?: 60
                startCountdown(scope, job, countdown, next)
                Toaster.show(context, "\u9A8C\u8BC1\u7801\u5DF2\u53D1\u9001")
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                Toaster.show(
                    context,
                    ApiCalls.errorMessage(error, "\u9A8C\u8BC1\u7801\u53D1\u9001\u5931\u8D25"),
                )
            } finally {
                sending.value = false
            }
        }
        return
    }
    if (skip) {
        VerifyCodeHelper.showCountdownToast(context, countdown.intValue)
    }
}

/**
 * The same layout as MinorResetVerifyBody. Only the confirm button text differs, and onHelp is
 * whatever the caller passes.
 */
@Composable
private fun ChangePhoneVerifyOldBody(
    maskedPhone: String,
    code: String,
    onCodeChange: (String) -> Unit,
    countdown: Int,
    enabled: Boolean,
    onGetCode: () -> Unit,
    codeReady: Boolean,
    onConfirm: () -> Unit,
    onHelp: () -> Unit,
) {
    Spacer(modifier = Modifier.height(28.dp))
    Text(
        text = "\u4E3A\u4E86\u4FDD\u62A4\u4F60\u7684\u8D26\u53F7\u5B89\u5168\uFF0C\u9700\u8981\u5BF9\u73B0\u5728\u7ED1\u5B9A\u7684\u624B\u673A\u53F7\u8FDB\u884C\u77ED\u4FE1\u9A8C\u8BC1",
        color = secondaryTextColor,
        fontSize = 14.sp,
        lineHeight = 22.sp,
    )
    Spacer(modifier = Modifier.height(32.dp))
    VerifyPhoneIconRow(iconRes = R.mipmap.p) {
        Text(
            text = maskedPhone,
            color = primaryTextColor,
            fontSize = 16.sp,
        )
    }
    Spacer(modifier = Modifier.height(12.dp))
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 12.dp),
        thickness = 1.dp,
        color = dividerColor,
    )
    Spacer(modifier = Modifier.height(16.dp))
    VerifyPhoneOtpRow(
        code = code,
        onCodeChange = onCodeChange,
        countdown = countdown,
        enabled = enabled,
        onResendClick = onGetCode,
    )
    Spacer(modifier = Modifier.height(40.dp))
    VerifyPrimaryButton(
        text = "\u9A8C\u8BC1\u540E\u7ED1\u5B9A\u65B0\u624B\u673A\u53F7",
        enabled = codeReady,
        onClick = onConfirm,
    )
    Spacer(modifier = Modifier.height(24.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "\u624B\u673A\u53F7\u65E0\u6CD5\u4F7F\u7528\uFF1F",
            color = errorTextColor,
            fontSize = 14.sp,
        )
        Text(
            text = "\u70B9\u6211\u89E3\u51B3",
            modifier =
                Modifier
                    .padding(start = 2.dp)
                    .clickable(onClick = onHelp),
            color = accentColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

// Cancels any running countdown and counts down from [next] seconds, resetting to 0 when done.
private fun startCountdown(
    scope: CoroutineScope,
    job: MutableState<Job?>,
    countdown: MutableIntState,
    next: Int = 60,
) {
    // Cancelling the old job first keeps a single countdown writing to the state when a new send
    // succeeds mid-count.
    job.value?.cancel()
    job.value =
        scope.launch {
            try {
                // With next = 60, the value goes 60, 59, … 1, one second apart, and reaches 0
                // about 60 seconds later. If next is 0 or less, the loop body never runs.
                for (value in next downTo 1) {
                    countdown.intValue = value
                    delay(1000L)
                }
            } finally {
                // Runs on normal completion and on cancellation alike. Disposing the page
                // therefore leaves countdown at 0.
                countdown.intValue = 0
            }
        }
}

/**
 * These fixed colors are shared by all the composables here. white is also the page and status bar
 * background.
 */
private val white = Color(0xFFFFFFFF)

private val primaryTextColor = Color(0xFF333333)

private val secondaryTextColor = Color(0xFF666666)

private val placeholderColor = Color(0xFFCCCCCC)

private val errorTextColor = Color(0xFF999999)

private val dividerColor = Color(0xFFECECEC)

private val accentColor = Color(0xFFFF7D00)
