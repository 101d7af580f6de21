/*
 * Shows one agreement document, fetched by its code, inside a locked-down WebView under a title
 * bar. A keyed LaunchedEffect loads the content off the main thread through AgreementLoader, then
 * writes title, HTML, loading and error into remembered state. A second effect pushes the HTML
 * into the WebView once both the HTML and the view exist. The view reaches that effect through
 * webViewRef, which the AndroidView factory and update set and the DisposableEffect destroys and
 * clears when the page leaves composition. Retrying bumps a counter that restarts the load effect.
 */
package app.drama.ui

import android.graphics.Bitmap
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import app.agreement.AgreementLoader
import app.agreement.HtmlFormatter
import app.ui.components.DukeEmptyState
import app.ui.components.LoadingIndicator
import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent
import api.ApiCalls
import com.fendetra.view.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun AgreementDetailPage(
    navController: NavController,
    agreementCode: String,
    title: String = "",
) {
    // In inspection mode no network load runs, and the loading flag starts false because the load
    // effect fills in sample HTML instead.
    val isPreview = LocalInspectionMode.current
    SystemBarColors(statusBarColor = Color.White, lightStatusIcons = true)

    // title/html/loading/error/retryCount/webViewRef
    val titleState    = remember(title, agreementCode) { mutableStateOf(if (title.isBlank()) "协议" else title) }
    // Keyed on agreementCode, so switching to another code resets HTML, flags and retry count to
    // their initial values instead of showing the previous document.
    val htmlState     = remember(agreementCode) { mutableStateOf<String?>(null) }
    // Starts true outside preview so the spinner shows on the first frame, before the load effect
    // has run.
    val loadingState  = remember(agreementCode) { mutableStateOf(!isPreview) }
    val errorState    = remember(agreementCode) { mutableStateOf<String?>(null) }
    val retryState    = remember(agreementCode) { mutableStateOf(0) }
    // Not keyed, so the same holder survives code changes and is cleared only on dispose.
    val webViewRef    = remember { mutableStateOf<WebView?>(null) }

    // The system back press and the title bar back icon both pop the back stack.
    BackHandler { navController.popBackStack() }
    // Keyed on Unit, so this cleanup runs once, when the page leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            // Stopping, blanking, detaching and then destroying the view releases its resources,
            // and nulling the ref afterwards keeps the load effect from touching a destroyed
            // WebView.
            webViewRef.value?.run {
                stopLoading()
                loadUrl("about:blank")
                (parent as? ViewGroup)?.removeView(this)
                removeAllViews()
                destroy()
            }
            webViewRef.value = null
        }
    }

    // init/load/retry
    LaunchedEffect(agreementCode, isPreview, retryState.value) {
        // The preview branch fills sample content and returns before any loader call.
        if (isPreview) {
            titleState.value = title.ifBlank { "用户协议" }
            htmlState.value = HtmlFormatter.formatContent(
                "<h2>用户协议</h2><p>预览模式示例正文。</p>"
            )
            loadingState.value = false
            return@LaunchedEffect
        }
        // A blank code never reaches the loader and goes straight to the error state, so a retry
        // just repeats this check.
        if (agreementCode.isBlank()) {
            loadingState.value = false
            errorState.value = "协议标识无效"
            return@LaunchedEffect
        }
        // Both flags are reset on every run, so a retry clears the old error and the when below
        // shows the spinner again.
        loadingState.value = true
        errorState.value = null
        // runCatching routes any loader exception to onFailure. The call itself runs on the IO
        // dispatcher, and the state writes happen after withContext returns.
        runCatching {
            withContext(Dispatchers.IO) { AgreementLoader.loadContent(agreementCode) }
        }.onSuccess { resp ->
            val serverTitle = resp.title?.trim().orEmpty()
            // A missing or blank server title keeps the passed-in or default title. For example, "
            // Terms " becomes "Terms", while "   " leaves the title unchanged.
            if (serverTitle.isNotEmpty()) titleState.value = serverTitle
            htmlState.value = HtmlFormatter.formatContent(resp.content)
            loadingState.value = false
        }.onFailure { ex ->
            loadingState.value = false
            // The error text comes from ApiCalls with a fallback message, and the empty state
            // shows it as its subtitle.
            errorState.value = ApiCalls.errorMessage(ex, "获取协议失败")
        }
    }

    // Reading both values here makes the effect below restart whenever either changes, as when a
    // retry delivers new HTML or the factory builds a fresh WebView.
    val html = htmlState.value
    val webView = webViewRef.value
    LaunchedEffect(html, webView) {
        val content = htmlState.value ?: return@LaunchedEffect
        val wv = webViewRef.value ?: return@LaunchedEffect
        // The base URL lets relative links and images in the HTML resolve against that host. The
        // history URL is null.
        wv.loadDataWithBaseURL(
            "https://static.app.example/",
            content,
            "text/html",
            "UTF-8",
            null
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // titleBar
        TitleBarContent(
            title = titleState.value,
            leftIconPainter = painterResource(R.mipmap.A),
            onBackClick = { navController.popBackStack() },
            showDivider = true,
            modifier = Modifier.background(Color.White)
        )

        // content
        Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
            // Loading takes priority over error, and the WebView is composed only when neither is
            // set. During a retry the WebView leaves composition, and the factory builds a new one
            // once loading ends.
            when {
                loadingState.value -> Box(
                    modifier = Modifier.fillMaxSize().background(Color.White),
                    contentAlignment = Alignment.Center
                ) { LoadingIndicator() }

                // The action increments the retry counter, which rekeys the load effect and
                // fetches again.
                errorState.value != null -> DukeEmptyState(
                    message = stringResource(R.string.e),
                    modifier = Modifier.fillMaxSize(),
                    iconRes = R.mipmap.F0,
                    imageWidth = 200.dp,
                    imageHeight = 160.dp,
                    subtitle = errorState.value.orEmpty(),
                    actionText = stringResource(R.string.h),
                    showAction = true,
                    onAction = { retryState.value++ }
                )

                else -> AndroidView(
                    factory = { ctx ->
                        WebView(ctx).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            // JavaScript, DOM storage, file and content access, zoom, geolocation
                            // and extra windows are all off. Only image loading and layout options
                            // are enabled.
                            settings.apply {
                                javaScriptEnabled = false
                                domStorageEnabled = false
                                allowFileAccess = false
                                allowContentAccess = false
                                allowFileAccessFromFileURLs = false
                                allowUniversalAccessFromFileURLs = false
                                loadsImagesAutomatically = true
                                blockNetworkImage = false
                                defaultTextEncodingName = "UTF-8"
                                useWideViewPort = true
                                loadWithOverviewMode = true
                                layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
                                setSupportZoom(false)
                                builtInZoomControls = false
                                displayZoomControls = false
                                setGeolocationEnabled(false)
                                javaScriptCanOpenWindowsAutomatically = false
                                setSupportMultipleWindows(false)
                            }
                            isVerticalScrollBarEnabled = true
                            isHorizontalScrollBarEnabled = false
                            // Both overloads return true, so the WebView cancels any navigation
                            // started from inside the page, such as a tapped link, and the loaded
                            // document stays in place.
                            webViewClient = object : WebViewClient() {
                                override fun shouldOverrideUrlLoading(
                                    view: WebView,
                                    request: WebResourceRequest
                                ): Boolean = true

                                override fun shouldOverrideUrlLoading(
                                    view: WebView,
                                    url: String
                                ): Boolean = true

                                // This override only calls the base class.
                                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                                    super.onPageStarted(view, url, favicon)
                                }

                                // This returns true only when the system stopped the renderer
                                // rather than it crashing. After a crash, false tells WebView the
                                // app did not handle it, and Android then ends the app process.
                                override fun onRenderProcessGone(
                                    view: WebView,
                                    detail: RenderProcessGoneDetail
                                ): Boolean = !detail.didCrash()
                            }
                            // Publishing the view here triggers the HTML-loading effect above.
                            webViewRef.value = this
                        }
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        .clipToBounds()
                        .background(Color.White),
                    update = { webViewRef.value = it }
                )
            }
        }
    }
}
