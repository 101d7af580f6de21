/*
 * Runs the bind or change phone form: a phone field, a code field with a resend countdown, and a
 * submit button. The page keeps its form state in remembered Compose state. It passes the sending,
 * countdown, codeSent and job holders to sendNewPhoneCode, which requests a code and starts a
 * countdown coroutine in the page's scope. Submit sends the phone, the code and the verify token
 * taken on entry to LinkStore.insertEntry. It then hands the returned profile to ProfileStore and
 * pops back. The countdown job is cancelled when the page leaves composition.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import api.ApiCalls
import app.account.LinkStore
import app.account.ProfileStore
import app.account.UserSession
import app.common.Toaster
import app.common.VerifyCodeHelper
import app.common.isValidPhone
import app.ui.components.ImeFormKeyboard
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import app.ui.dialog.showLoadingDialog
import com.fendetra.view.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Route `phone_bind_change/{mode}`. "change": the old phone was verified on VerifyPhonePage,
 * whose verify token goes with the new phone; "bind": an account without a phone binds one. The
 * new phone gets a code (LinkStore.insertWithKind, kind 2), then LinkStore.insertEntry submits
 * changeMobile and the returned profile is applied.
 */
@Composable
fun PhoneBindChangePage(navController: NavController, mode: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Any mode other than "change" is handled as bind.
    val isChange = mode == "change"
    // Taken once: the token belongs to this visit of the page and survives failed submits.
    val verifyToken = remember { if (isChange) UserSession.takeVerifyToken() else null }

    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // These flags are held as MutableState objects rather than delegated vars, so they can be
    // handed to sendNewPhoneCode and written from its coroutines.
    val sending = remember { mutableStateOf(false) }
    val submitting = remember { mutableStateOf(false) }
    val codeSent = remember { mutableStateOf(false) }
    // Seconds left before another code may be requested; 0 means a request is allowed.
    val countdown = remember { mutableIntStateOf(0) }
    // The running countdown coroutine, kept so that a new send or leaving the page can cancel it.
    val job = remember { mutableStateOf<Job?>(null) }

    LaunchedEffect(isChange) {
        // In change mode, a missing or blank token makes the page show a hint and pop back at
        // once, before any input.
        if (isChange && verifyToken.isNullOrBlank()) {
            Toaster.show(context, "请先验证原手机号")
            navController.popBackStack()
        }
    }
    // Stops the countdown when the page leaves composition, so it no longer writes the counter.
    DisposableEffect(Unit) {
        onDispose {
            job.value?.cancel()
            job.value = null
        }
    }

    SystemBarColors(statusBarColor = bindWhite, lightStatusIcons = true)
    // One dialog serves both actions: it says sending while a code request runs and submitting
    // otherwise.
    showLoadingDialog(
        isVisible = sending.value || submitting.value,
        message = if (sending.value) "发送中…" else "提交中…",
    )

    val onGetCode: () -> Unit = {
        when {
            // While counting down, a tap only shows the remaining seconds and sends nothing.
            countdown.intValue > 0 -> VerifyCodeHelper.showCountdownToast(context, countdown.intValue)
            // The phone is checked before any request, so an invalid number never reaches
            // LinkStore.
            !isValidPhone(phone) -> Toaster.show(context, "请输入正确的手机号")
            else -> sendNewPhoneCode(context, scope, phone, sending, countdown, codeSent, job)
        }
    }
    // Recomputed on each composition. A phone that passes isValidPhone plus a 6-digit code enables
    // the button. A 5-digit code, or a submit already in flight, disables it.
    val canSubmit = isValidPhone(phone) && code.length == 6 && !submitting.value
    // Reached only through the button, whose clickable is disabled once submitting is true, so a
    // second submit cannot start until this one ends.
    val onSubmit: () -> Unit = {
        submitting.value = true
        scope.launch {
            try {
                // In bind mode verifyToken is null; in change mode it pairs the new phone with the
                // earlier verification.
                val info = LinkStore.insertEntry(phone, code, verifyToken)
                // This runs before leaving. An exception here falls to the generic catch below,
                // and the page stays open with the typed values.
                ProfileStore.applyInfo(context, info)
                ProfileStore.updateInfo(info)
                Toaster.show(context, if (isChange) "手机号更换成功" else "手机号绑定成功")
                // Back to account & security, past the verify page of the change flow.
                if (!navController.popBackStack("account_security", inclusive = false)) {
                    // Fallback when account_security is not on the back stack: pop only this page.
                    navController.popBackStack()
                }
            } catch (error: CancellationException) {
                // Rethrown so that leaving the page mid-request ends the coroutine without a
                // failure toast.
                throw error
            } catch (error: Exception) {
                // The server's message is shown when ApiCalls can extract one; otherwise the
                // mode's fallback text is shown.
                Toaster.show(context, ApiCalls.errorMessage(error, if (isChange) "更换失败" else "绑定失败"))
            } finally {
                // Reset after success, failure or cancellation, so the button and dialog never
                // stay stuck in the submitting state.
                submitting.value = false
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bindWhite)
            .statusBarsPadding(),
    ) {
        TitleBarContent(
            title = if (isChange) "更换手机号" else "绑定手机号",
            leftIconPainter = painterResource(id = R.mipmap.A),
            onBackClick = { navController.popBackStack() },
        )
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp)) {
            Spacer(modifier = Modifier.height(28.dp))
            Text(
                text = if (isChange) "请输入新的手机号，验证后将替换原手机号" else "绑定手机号后可使用手机号登录",
                color = bindSecondaryColor,
                fontSize = 14.sp,
            )
            Spacer(modifier = Modifier.height(24.dp))
            BindTextField(
                value = phone,
                placeholder = "请输入新手机号",
                onValueChange = { value -> if (value.length <= 11 && value.all(Char::isDigit)) phone = value },
            )
            HorizontalDivider(thickness = 1.dp, color = bindDividerColor)
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(modifier = Modifier.weight(1f)) {
                    BindTextField(
                        value = code,
                        placeholder = "请输入验证码",
                        onValueChange = { value -> if (value.length <= 6 && value.all(Char::isDigit)) code = value },
                    )
                }
                Text(
                    text = VerifyCodeHelper.getResendLabel(countdown.intValue, codeSent.value),
                    color = if (countdown.intValue > 0) bindHintColor else bindAccentColor,
                    fontSize = 14.sp,
                    modifier = Modifier.clickable(onClick = onGetCode),
                )
            }
            HorizontalDivider(thickness = 1.dp, color = bindDividerColor)
            Spacer(modifier = Modifier.height(40.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(if (canSubmit) bindAccentColor else bindAccentColor.copy(alpha = 0.4f))
                    .clickable(enabled = canSubmit, onClick = onSubmit),
                contentAlignment = Alignment.Center,
            ) {
                Text(text = if (isChange) "确认更换" else "确认绑定", color = bindWhite, fontSize = 16.sp)
            }
        }
    }
}

/**
 * Requests a code for the new phone, then replaces any running countdown with a fresh one. The
 * sending flag guards against overlapping requests and is cleared in finally whatever the outcome.
 */
private fun sendNewPhoneCode(
    context: Context,
    scope: CoroutineScope,
    phone: String,
    sending: MutableState<Boolean>,
    countdown: MutableIntState,
    codeSent: MutableState<Boolean>,
    job: MutableState<Job?>,
) {
    // A second tap while a request is in flight is ignored.
    if (sending.value) return
    sending.value = true
    scope.launch {
        try {
            val result = LinkStore.insertWithKind(phone)
            // Set only after the request succeeds, so a failed first send leaves codeSent false.
            codeSent.value = true
            // The server's countdown is used when it is positive, otherwise 60. A reply of 45
            // counts 45 down to 1; a reply of 0 or null counts 60 down to 1.
            val seconds = result.countdown?.takeIf { it > 0 } ?: 60
            // An older countdown is cancelled so two loops never write the counter at once.
            job.value?.cancel()
            // Launched separately so the request coroutine can finish and clear sending while the
            // countdown keeps running.
            job.value = scope.launch {
                try {
                    // Each step sets the value and then waits a second, so the label shows 60 for
                    // the first second and 1 for the last.
                    for (value in seconds downTo 1) {
                        countdown.intValue = value
                        delay(1000L)
                    }
                } finally {
                    // Runs on completion or cancellation, so the counter returns to 0 and a new
                    // request becomes possible.
                    countdown.intValue = 0
                }
            }
            Toaster.show(context, "验证码已发送")
        } catch (error: CancellationException) {
            // Cancellation is rethrown rather than shown as a send failure.
            throw error
        } catch (error: Exception) {
            // The countdown is not started on failure, so the user can retry at once.
            Toaster.show(context, ApiCalls.errorMessage(error, "验证码发送失败"))
        } finally {
            sending.value = false
        }
    }
}

@Composable
private fun BindTextField(value: String, placeholder: String, onValueChange: (String) -> Unit) {
    // Both fields use the number keyboard configuration from ImeFormKeyboard.
    val (keyboardOptions, keyboardActions) = ImeFormKeyboard.keyboard(KeyboardType.Number, true)
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        singleLine = true,
        textStyle = TextStyle(color = bindTextColor, fontSize = 16.sp),
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        decorationBox = { inner ->
            Box(contentAlignment = Alignment.CenterStart) {
                // The placeholder is drawn only while the field is empty, in the same box behind
                // the input text.
                if (value.isEmpty()) {
                    Text(text = placeholder, color = bindHintColor, fontSize = 16.sp)
                }
                inner()
            }
        },
    )
}

/**
 * Page palette; bindWhite also colors the status bar and the submit label.
 */
private val bindWhite = Color(0xFFFFFFFF)
private val bindTextColor = Color(0xFF333333)
private val bindSecondaryColor = Color(0xFF666666)
private val bindHintColor = Color(0xFF999999)
private val bindDividerColor = Color(0xFFECECEC)
private val bindAccentColor = Color(0xFFFF7D00)
