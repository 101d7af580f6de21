/*
 * Shows the list of withdrawal channels and lets the user bind an Alipay account to one that is
 * not yet bound. On entry, a LaunchedEffect fetches user info and turns it into rows, showing a
 * spinner first and placeholder text if no rows come back. Tapping an unbound row calls
 * bindAlipayAccount, which launches a job that runs authorizeAlipayAccount: it gets an Alipay auth
 * code, then calls the bind API and replaces the rows with the response. Three shared states
 * coordinate this: authorizing covers the whole job, bindingAlipay covers only the wait on Alipay,
 * and bindingJob holds the job so it can be cancelled. A lifecycle observer cancels a binding
 * still waiting on Alipay 800 ms after the page resumes, and disposal cancels it outright.
 */
package app.drama.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavController
import app.account.ProfileStore
import app.common.Toaster
import app.common.findActivity
import app.payment.alipay.AlipayConnect
import app.ui.components.LoadingIndicator
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import app.ui.dialog.showLoadingDialog
import app.welfare.WelfareApi
import app.welfare.WithdrawAccountChannelRowUi
import app.welfare.WithdrawChannelType
import app.welfare.pickUserName
import app.welfare.toWithdrawAccountRows
import api.errorMessage
import com.fendetra.view.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val SectionDividerColor = Color(0xFFF7F7F7)
private val WhiteColor = Color.White
private val PrimaryTextColor = Color(0xFF333333)
private val SecondaryTextColor = Color(0xFF666666)
private val DividerColor = Color(0xFFE8E8E8)

/**
 * Row list used only in preview mode; at runtime the rows come from the server through
 * toWithdrawAccountRows.
 */
private val Channels = listOf(
    WithdrawAccountChannelRowUi(
        channelLabel = "支付宝",
        accountType = WithdrawChannelType.ALIPAY.code
    )
)

@Composable
fun WithdrawAccountManagePage(navController: NavController) {
    SystemBarColors(Color.White, true)
    val context = LocalContext.current
    val isPreview = LocalInspectionMode.current
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    val textStyle = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
    // Starts true outside preview, so the first frame shows the spinner rather than the
    // empty-state text before the fetch begins.
    val loading = remember(isPreview) { mutableStateOf(!isPreview) }
    // Drives both the blocking dialog and each row's enabled flag; bindAlipayAccount sets it for
    // the whole binding job.
    val authorizing = remember { mutableStateOf(false) }
    // Passed to authorizeAlipayAccount as its authorizing parameter, so it is true only while
    // AlipayConnect.authorize is pending; the resume observer reads it to spot a stalled
    // authorization.
    val bindingAlipay = remember { mutableStateOf(false) }
    // Holds the running binding coroutine so a new tap, the resume timeout or disposal can cancel
    // it; the job nulls it in its finally block.
    val bindingJob = remember { mutableStateOf<Job?>(null) }
    val channels = remember(isPreview) {
        mutableStateOf(if (isPreview) Channels else emptyList())
    }

    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (
                event == Lifecycle.Event.ON_RESUME &&
                bindingAlipay.value
            ) {
                // Back on the page while authorization is still pending: give it a moment, then reset the binding.
                scope.launch {
                    // If authorize returns within the 800 ms, bindingAlipay is already false and
                    // nothing is reset; otherwise the job is cancelled and both flags are cleared
                    // so the rows are tappable again.
                    delay(800)
                    if (bindingAlipay.value) {
                        bindingJob.value?.cancel()
                        bindingAlipay.value = false
                        authorizing.value = false
                    }
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Runs when the page leaves composition or the lifecycle owner changes: the observer is
        // detached and any pending binding is stopped with its flags cleared.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            bindingJob.value?.cancel()
            bindingAlipay.value = false
            authorizing.value = false
        }
    }

    // Runs once per isPreview value; loading is cleared in finally on every path, so the spinner
    // cannot stay up after a failed fetch.
    LaunchedEffect(isPreview) {
        if (isPreview) {
            return@LaunchedEffect
        }
        loading.value = true
        try {
            refreshBindingStatus(
                isPreview = isPreview,
                channels = channels
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Toaster.show(context, error.errorMessage("提现账号加载失败"))
        } finally {
            loading.value = false
        }
    }

    // Tied to authorizing, so the dialog stays up for the whole binding job, including the bind
    // request that follows authorization.
    showLoadingDialog(authorizing.value, "")

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(WhiteColor)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(WhiteColor)
        ) {
            TitleBarContent(
                title = "提现账号管理",
                leftIconPainter = painterResource(R.mipmap.A),
                onBackClick = { popBackToPage(navController) },
            )
        }

        HorizontalDivider(
            thickness = 8.dp,
            color = SectionDividerColor
        )

        // Branch order matters: loading is checked before emptiness, so the empty text appears
        // only once a finished fetch yields no rows.
        when {
            loading.value -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 48.dp),
                    contentAlignment = Alignment.Center
                ) {
                    LoadingIndicator(
                        modifier = Modifier.size(32.dp)
                    )
                }
            }

            channels.value.isEmpty() -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 48.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "暂无可绑定提现渠道",
                        color = SecondaryTextColor,
                        fontSize = 14.sp,
                        style = textStyle
                    )
                }
            }

            else -> {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Dividers go only between rows: with three channels, indices 1 and 2 each get
                    // one above them, two in total.
                    channels.value.forEachIndexed { index, channel ->
                        if (index > 0) {
                            HorizontalDivider(
                                thickness = 1.dp,
                                color = DividerColor
                            )
                        }
                        // Rows are disabled while authorizing, and bindAlipayAccount repeats that
                        // check itself.
                        WithdrawAccountChannelRow(
                            channel = channel,
                            enabled = !authorizing.value,
                            onClick = {
                                bindAlipayAccount(
                                    coroutineScope = scope,
                                    authorizing = authorizing,
                                    loading = loading,
                                    bindingAlipay = bindingAlipay,
                                    bindingJob = bindingJob,
                                    context = context,
                                    isPreview = isPreview,
                                    channel = channel,
                                    channels = channels
                                )
                            },
                            textStyle = textStyle
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one channel row with the label on the left, and on the right either the bound account's
 * display name or a bind prompt followed by an icon.
 */
@Composable
private fun WithdrawAccountChannelRow(
    channel: WithdrawAccountChannelRowUi,
    enabled: Boolean,
    onClick: () -> Unit,
    textStyle: TextStyle
) {
    val bound = channel.hasBoundAccount
    val statusText = if (bound) {
        // orEmpty leaves the status blank when a row counts as bound but carries no display name.
        channel.boundAccount?.displayName.orEmpty()
    } else {
        "去绑定"
    }
    // Only an unbound row with enabled set gets a click handler; a bound row is never clickable,
    // so rebinding is not offered here.
    val clickable = enabled && !bound
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (clickable) {
                    Modifier.clickable(onClick = onClick)
                } else {
                    Modifier
                }
            )
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = channel.channelLabel,
            color = PrimaryTextColor,
            fontSize = 16.sp,
            style = textStyle
        )

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text = statusText,
                color = SecondaryTextColor,
                fontSize = 15.sp,
                style = textStyle
            )

            // The trailing icon appears only next to the bind prompt.
            if (!bound) {
                Image(
                    painter = painterResource(R.mipmap.B),
                    contentDescription = null,
                    modifier = Modifier.size(9.dp),
                    colorFilter = ColorFilter.tint(SecondaryTextColor)
                )
            }
        }
    }
}

/**
 * Replaces the whole row list with rows built from the user info response; any exception reaches
 * the caller's catch.
 */
private suspend fun refreshBindingStatus(
    isPreview: Boolean,
    channels: MutableState<List<WithdrawAccountChannelRowUi>>
) {
    if (isPreview) {
        return
    }
    val responseData = WelfareApi.fetchUserInfo()
    channels.value = responseData.toWithdrawAccountRows()
}

private suspend fun authorizeAlipayAccount(
    isPreview: Boolean,
    context: Context,
    authorizing: MutableState<Boolean>,
    channels: MutableState<List<WithdrawAccountChannelRowUi>>,
    channel: WithdrawAccountChannelRowUi
) {
    // In preview it returns at once, so no Alipay call or network request happens.
    if (isPreview) {
        return
    }
    // Only the Alipay channel is accepted, and the context must resolve to an Activity; either
    // failure throws before any state changes.
    if (channel.accountType != WithdrawChannelType.ALIPAY.code) {
        throw IllegalStateException("暂不支持该提现渠道绑定")
    }
    val activity = context.findActivity()
        ?: throw IllegalStateException("当前无法调起支付宝授权")
    // Here authorizing is the caller's bindingAlipay, so this flag spans just the authorize call.
    authorizing.value = true
    try {
        val authCode = AlipayConnect.authorize(
            activity = activity,
            appId = channel.appId,
            redirectUri = channel.redirectUri
        )
        // Cleared as soon as authorize returns, so a resume check no longer treats the binding as
        // stalled; the finally repeats this for the failure path.
        authorizing.value = false
        // Uses the cached profile first and loads it only when none is cached; nickname and userId
        // may both be null and are passed to pickUserName as they are.
        val profile = ProfileStore.getCachedInfo()
            ?: ProfileStore.loadInfo(context, false)
        val userName = pickUserName(
            profile?.nickname,
            profile?.userId
        )
        channels.value = WelfareApi.bindAlipay(userName, authCode).toWithdrawAccountRows()
    } finally {
        authorizing.value = false
    }
}

private fun popBackToPage(
    navController: NavController
) {
    navController.popBackStack()
}

/**
 * Returns without effect in preview, for a bound row, or while authorizing or loading, so a double
 * tap cannot start a second job while one is running.
 */
private fun bindAlipayAccount(
    coroutineScope: CoroutineScope,
    authorizing: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    bindingAlipay: MutableState<Boolean>,
    bindingJob: MutableState<Job?>,
    context: Context,
    isPreview: Boolean,
    channel: WithdrawAccountChannelRowUi,
    channels: MutableState<List<WithdrawAccountChannelRowUi>>
) {
    if (isPreview || channel.hasBoundAccount || authorizing.value || loading.value) {
        return
    }
    // Any leftover job is cancelled before the new one takes its place in bindingJob.
    bindingJob.value?.cancel()
    val job = coroutineScope.launch {
        try {
            // Set inside the job, so the dialog and the disabled rows last until the bind request
            // finishes, not just the Alipay step.
            authorizing.value = true
            authorizeAlipayAccount(
                isPreview = isPreview,
                context = context,
                authorizing = bindingAlipay,
                channels = channels,
                channel = channel
            )
            Toaster.show(context, "${channel.channelLabel}绑定成功")
        } catch (error: CancellationException) {
            if (bindingAlipay.value) {
                Toaster.show(context, "支付宝授权已取消")
            }
        } catch (error: AlipayConnect.AuthError) {
            Toaster.show(
                context,
                error.message ?: "支付宝授权失败"
            )
        } catch (error: Exception) {
            Toaster.show(
                context,
                error.errorMessage("${channel.channelLabel}绑定失败")
            )
        } finally {
            // All three states are reset whatever the outcome, so the page is interactive again
            // and the next tap starts clean.
            bindingAlipay.value = false
            authorizing.value = false
            bindingJob.value = null
        }
    }
    // Recorded so the resume observer, disposal or a later tap can cancel this job.
    bindingJob.value = job
}
