/*
 * Shows a web page under a title bar, using one WebView that lives as long as this composable. The
 * AndroidView factory builds the WebView, configures it through setupWebView and publishes it in
 * webViewState. A load effect keyed on that instance then opens either a normalized URL, with a
 * one-time Referer from RefererTracker, or pending HTML content. Back presses and the title bar's
 * back icon step through WebView history first and pop the navigation stack only when none
 * remains. Disposal tears the WebView down and resets RefererTracker.
 */
package app.drama.ui

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import app.ui.components.SystemBarColors
import app.ui.components.TitleBarContent

import app.web.RefererTracker
import app.web.UrlLauncher
import app.web.UrlValidator

import com.fendetra.view.R

@Composable
fun WebViewPage(navController: NavController, pageTitle: String, url: String) {
    // Shared by back handling, disposal and the load effect; null before the factory runs and
    // after disposal.
    val webViewState = remember { mutableStateOf<WebView?>(null) }
    // Title reported by the loaded document; shown only while pageTitle is blank.
    val webTitle = remember { mutableStateOf("") }

    SystemBarColors(
        statusBarColor = Color.White,
        lightStatusIcons = true
    )

    // Clears the previous document's title when the page or URL changes, so it isn't shown until
    // the new document reports its own.
    LaunchedEffect(pageTitle, url) {
        webTitle.value = ""
    }

    // System back goes through WebView history before leaving the screen, matching the title bar's
    // back icon.
    BackHandler {
        val webView = webViewState.value
        if (webView?.canGoBack() == true) {
            webView.goBack()
        } else {
            navController.popBackStack()
        }
    }

    DisposableEffect(Unit) {
        // Teardown order: stop loading, blank the page, then detach from the parent before
        // destroy, because WebView must be out of the view hierarchy when it is destroyed.
        onDispose {
            val webView = webViewState.value
            if (webView != null) {
                webView.stopLoading()
                webView.loadUrl("about:blank")
                (webView.parent as? android.view.ViewGroup)?.removeView(webView)
                webView.removeAllViews()
                webView.destroy()
            }
            webViewState.value = null
            // Runs after the WebView is destroyed, so no later load can use this page's tracker
            // state.
            RefererTracker.reset()
        }
    }

    // The title callback is created once in the factory; reading through this state lets it see
    // the current pageTitle rather than the value at creation.
    val titleTextState = rememberUpdatedState(pageTitle)
    // Example: pageTitle "  News " shows "News"; a blank pageTitle with document title "Home"
    // shows "Home"; if both are blank the fixed fallback text is shown.
    val displayTitle = when {
        pageTitle.isNotBlank() -> pageTitle.trim()
        webTitle.value.isNotBlank() -> webTitle.value
        else -> "详情"
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TitleBarContent(
            title = displayTitle,
            leftIconPainter = painterResource(R.mipmap.ic_back),
            onBackClick = {
                val webView = webViewState.value
                if (webView?.canGoBack() == true) {
                    webView.goBack()
                } else {
                    navController.popBackStack()
                }
            },
            modifier = Modifier.background(Color.White),
        )
        // The factory runs once per composition; assigning webViewState there triggers
        // recomposition, and that recomposition starts the load effect below.
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    setupWebView(
                        this,
                        TitleChromeClient(
                            onDocumentTitle = { title ->
                                if (titleTextState.value.isBlank()) {
                                    webTitle.value = title
                                }
                            }
                        )
                    )
                    webViewState.value = this
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .clipToBounds(),
            update = { webView ->
                webViewState.value = webView
                (webView.webChromeClient as? TitleChromeClient)?.onDocumentTitle = { title ->
                    if (titleTextState.value.isBlank()) {
                        webTitle.value = title
                    }
                }
            }
        )
    }

    // Load content after WebView is ready. The effect uses the WebView it is keyed on: the
    // factory sets the state before the first effect starts, so reading the state there loaded the
    // page twice and the second load went without the one-time Referer.
    val readyWebView = webViewState.value
    // Keyed on both the URL and the WebView instance, so it runs once when the WebView appears and
    // again only when the URL changes.
    LaunchedEffect(url, readyWebView) {
        val webView = readyWebView ?: return@LaunchedEffect
        val targetUrl = url.trim()
        when {
            targetUrl.isNotEmpty() -> {
                val normalized = UrlValidator.normalizeUrl(targetUrl)
                // The Referer is read and then cleared before loading, so only this first load
                // sends it.
                val referer = RefererTracker.referer()
                RefererTracker.clear()
                // When the tracker is enabled, the user agent is passed to cleanUserAgent and
                // third-party cookies are switched on, overriding the false set in setupWebView.
                if (RefererTracker.isEnabled()) {
                    UrlLauncher.cleanUserAgent(webView.settings)
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
                }
                // A URL that normalizeUrl rejects (returns null) loads a blank page instead of the
                // raw text.
                if (normalized != null) {
                    if (referer != null) {
                        webView.loadUrl(
                            normalized,
                            mapOf("Referer" to referer)
                        )
                    } else {
                        webView.loadUrl(normalized)
                    }
                } else {
                    webView.loadUrl("about:blank")
                }
            }
            else -> {
                // A blank url means HTML held by RefererTracker is shown. Its base URL is trimmed,
                // and an empty or missing base falls back to about:blank.
                val (content, baseUrl) = RefererTracker.pendingContent()
                if (!content.isNullOrBlank()) {
                    webView.loadDataWithBaseURL(
                        baseUrl?.trim()?.takeIf { it.isNotEmpty() } ?: "about:blank",
                        content,
                        "text/html",
                        "UTF-8",
                        null
                    )
                } else {
                    webView.loadUrl("about:blank")
                }
            }
        }
    }
}

internal fun isSearchTerm(value: String): Boolean {
    val text = value.trim()
    if (text.isEmpty()) return false
    if (text.equals("about:blank", ignoreCase = true)) return false
    if (text.startsWith("http://", ignoreCase = true)) return false
    if (text.startsWith("https://", ignoreCase = true)) return false
    return true
}

@Suppress("SetJavaScriptEnabled")
private fun setupWebView(webView: WebView, chromeClient: WebChromeClient) {
    // Third-party cookies start off for every WebView; only the load effect turns them on.
    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false)

    val settings = webView.settings
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    settings.loadWithOverviewMode = true
    settings.useWideViewPort = true
    settings.builtInZoomControls = true
    settings.displayZoomControls = false
    // An https page may not load http subresources.
    settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
    // File, content and file-URL cross-origin access are all disabled, so pages can't read local
    // files or content providers.
    settings.allowFileAccess = false
    settings.allowContentAccess = false
    settings.allowFileAccessFromFileURLs = false
    settings.allowUniversalAccessFromFileURLs = false
    settings.setGeolocationEnabled(false)
    // Pop-ups and window.open are refused.
    settings.javaScriptCanOpenWindowsAutomatically = false
    settings.setSupportMultipleWindows(false)
    settings.cacheMode = WebSettings.LOAD_DEFAULT

    // Keeps pages in their own colors on API 33 and above instead of letting WebView darken them.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        @Suppress("DEPRECATION")
        settings.isAlgorithmicDarkeningAllowed = false
    }

    // Safe Browsing is only switched on when the installed WebView reports support for the
    // setting.
    if (WebViewFeature.isFeatureSupported(WebViewFeature.SAFE_BROWSING_ENABLE)) {
        WebSettingsCompat.setSafeBrowsingEnabled(webView.settings, true)
    }

    webView.webChromeClient = chromeClient

    webView.webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val uri = request.url
            // Web-scheme links load inside the WebView. Any other scheme is blocked and is passed
            // to UrlLauncher only when the tracker is enabled.
            return if (UrlValidator.isWebScheme(uri)) {
                false
            } else {
                if (RefererTracker.isEnabled()) UrlLauncher.handleUrl(view.context, uri)
                true
            }
        }

        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Overload used on older API levels. A string that fails to parse is blocked instead
            // of loaded.
            val uri = try {
                Uri.parse(url)
            } catch (_: Exception) {
                return true
            }
            return if (UrlValidator.isWebScheme(uri)) {
                false
            } else {
                if (RefererTracker.isEnabled()) UrlLauncher.handleUrl(view.context, uri)
                true
            }
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onRenderProcessGone(
            view: WebView,
            detail: RenderProcessGoneDetail
        ): Boolean {
            // Returns true only when the renderer was killed rather than crashed, and then drops
            // the dead WebView as WebView requires. On a crash false is returned, and WebView then
            // ends the app process.
            if (!detail.didCrash()) {
                (view.parent as? ViewGroup)?.removeView(view)
                view.destroy()
            }
            return !detail.didCrash()
        }
    }
}
