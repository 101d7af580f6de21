/*
 * Runs the app's splash screen. On a first run a privacy dialog must be accepted before the SDKs
 * start; otherwise the SDKs start at once. It then shows a splash ad inside a native overlay host,
 * with a logo cover drawn on top until the ad reports that it is on screen. The screen is left
 * through one of two helpers: when the ad finishes, when a 10 second timeout fires, or straight
 * away when the ad unit id is blank. An AtomicBoolean shared by these paths lets only the first of
 * them navigate to main. Remembered state flags decide which effects run and what is drawn, and
 * the status bar is hidden only while the ad host is rendered.
 */
package app.drama.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.navigation.NavController
import app.analytics.SplashSdkInitializer.initSplashSdks
import app.common.findActivity
import app.navigation.navigateToAgreement
import app.store.PrefsStore
import app.ui.dialog.PrivacyDialog
import ad.nativeview.SplashAdManager
import com.fendetra.view.R
import kotlinx.coroutines.launch
import push.AppTracker
import app.lanlerix.LanleRixCoordinator
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each accessor just reads or writes the state's value; the different names only make call sites
 * readable. For showSplashImage, true means the logo cover is hidden (see the check before the
 * cover Box).
 */
private fun MutableState<Boolean>.getLaunchRequested(): Boolean = value
private fun MutableState<Boolean>.setLaunchRequested(value: Boolean) { this.value = value }
private fun MutableState<Boolean>.getHostShown(): Boolean = value
private fun MutableState<Boolean>.setHostShown(value: Boolean) { this.value = value }
private fun MutableState<Boolean>.getBannerHidden(): Boolean = value
private fun MutableState<Boolean>.setBannerHidden(value: Boolean) { this.value = value }
private fun State<NavController>.getNavController(): NavController = value
private fun State<Context>.getAppContext(): Context = value
private fun MutableState<Boolean>.getDialogVisible(): Boolean = value
private fun MutableState<Boolean>.setStateFlag(value: Boolean) { this.value = value }
/**
 * Opaque white, used both for the outer Box and for the logo cover.
 */
private val AppBackgroundColor = Color(0xFFFFFFFF)

// Leaves the splash if the ad has not finished by then.
private const val APP_OPEN_TIMEOUT_MS = 10_000L

/**
 * Drives the splash flow from state flags. The first LaunchedEffect either shows the privacy
 * dialog or requests the ad. Once the ad is requested, the host AndroidView starts it, and
 * onFinished or the timeout moves on to main.
 */
@Composable
fun SplashPage(navController: NavController) {
    val context = LocalContext.current
    val view = LocalView.current
    val coroutineScope = rememberCoroutineScope()
    val showPrivacyDialog = remember { mutableStateOf(false) }
    val launchSplashAd = remember { mutableStateOf(false) }
    val splashHostInitialized = remember { mutableStateOf(false) }
    val showSplashImage = remember { mutableStateOf(false) }
    // Holds the overlay view from the AndroidView factory/update so the finish helpers, which run
    // outside composition, can dismiss it; onRelease clears it.
    val hostHolder = remember { HostHolder() }
    // Bottom navigation bar inset in pixels, applied as the ad container's bottom margin.
    val bottomInsetPx = WindowInsets.navigationBars.getBottom(LocalDensity.current)
    val transitioned = remember { AtomicBoolean(false) }
    // Handler on the main looper, so the timeout Runnable runs on the UI thread.
    val handler = remember(context) { Handler(Looper.getMainLooper()) }
    // rememberUpdatedState lets the long-lived Runnable and ad callbacks read the latest
    // NavController and Context instead of the ones captured at first composition.
    val currentNavController = rememberUpdatedState(navController)
    val currentContext = rememberUpdatedState(context)
    // Falls back to "" if the string lookup throws; a blank id skips the ad entirely.
    val splashSlotId = remember(context) {
        context.runCatching { getString(R.string.splash_ad_unit_id) }.getOrDefault("")
    }

    // Remembered without keys, so the same instance is posted and later removed with
    // removeCallbacks.
    val timeoutRunnable = remember {
        Runnable {
            finishSplashOnce(transitioned, hostHolder, currentNavController, currentContext)
        }
    }

    // Called when the privacy dialog is accepted. It hides the dialog, starts the SDKs and only
    // then sets the launch flag, which triggers the ad effect below.
    fun startSplashFlow() {
        coroutineScope.launch {
            showPrivacyDialog.setStateFlag(false)
            val appContext = context.applicationContext
            initSplashSdks(appContext)
            launchSplashAd.setLaunchRequested(true)
        }
    }

    fun navigateToPrivacyPage(code: String, title: String) {
        showPrivacyDialog.setStateFlag(false)
        navController.navigateToAgreement(code, title)
    }

    // Runs once per entry into composition. Users who already agreed skip the dialog and go
    // straight to SDK start and ad launch.
    LaunchedEffect(Unit) {
        val privacyPrefs = PrefsStore.getInstance(context)
        if (!privacyPrefs.isPrivacyAgreed()) {
            showPrivacyDialog.setStateFlag(true)
        } else {
            val appContext = context.applicationContext
            initSplashSdks(appContext)
            launchSplashAd.setLaunchRequested(true)
        }
    }

    // Re-runs when the launch flag turns true. With a blank slot id no host is rendered, so
    // nothing else would ever leave the splash; this path navigates right away.
    LaunchedEffect(launchSplashAd.getLaunchRequested(), splashSlotId) {
        if (!launchSplashAd.getLaunchRequested()) {
            return@LaunchedEffect
        }
        if (splashSlotId.isBlank()) {
            cancelTimeoutAndFinishSplash(
                handler,
                timeoutRunnable,
                transitioned,
                hostHolder,
                currentNavController,
                currentContext
            )
        }
    }

    // The ad host, the status bar hiding and the timeout all hang on this flag.
    val shouldRenderSplashHost = launchSplashAd.getLaunchRequested() && !splashSlotId.isBlank()

    // Hides the status bar while the host is shown. The returned callback shows it again when the
    // flag changes, the view changes or the page leaves composition. In edit mode or without an
    // Activity it does nothing.
    DisposableEffect(shouldRenderSplashHost, view) {
        if (!shouldRenderSplashHost || view.isInEditMode) {
            return@DisposableEffect onDispose { }
        }
        val activity = view.context.findActivity() ?: return@DisposableEffect onDispose { }
        val window = activity.window
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.hide(WindowInsetsCompat.Type.statusBars())
        // Lets the user swipe the bars in temporarily without undoing the hide.
        insetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        SplashPlaceholderCallback(insetsController)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppBackgroundColor),
        contentAlignment = Alignment.TopStart
    ) {
        if (shouldRenderSplashHost) {
            // update also runs again on recomposition, for example when the inset changes, so the
            // ad start below is guarded by a flag.
            AndroidView(
                factory = { viewContext ->
                    OverlayFrameLayout(viewContext).also { splashHostView ->
                        hostHolder.host = splashHostView
                    }
                },
                modifier = Modifier
                    .fillMaxSize(),
                update = { splashHostView ->
                    hostHolder.host = splashHostView
                    val splashContainerParams =
                        splashHostView.container.layoutParams as FrameLayout.LayoutParams
                    if (splashContainerParams.bottomMargin != bottomInsetPx) {
                        // Reassigning layoutParams requests a new layout, so it is done only when
                        // the margin really changed.
                        splashContainerParams.bottomMargin = bottomInsetPx
                        splashHostView.container.layoutParams = splashContainerParams
                    }
                    if (view.isInEditMode) {
                        return@AndroidView
                    }
                    val activity = context.findActivity() ?: return@AndroidView
                    if (!splashHostInitialized.getHostShown()) {
                        // Set before anything else so the ad starts only once. The timeout is
                        // posted before the show call so a stalled ad still leaves after 10
                        // seconds.
                        splashHostInitialized.setHostShown(true)
                        handler.postDelayed(timeoutRunnable, APP_OPEN_TIMEOUT_MS)
                        SplashAdManager.showSplash(
                            activity = activity,
                            container = splashHostView.container,
                            placementId = splashSlotId,
                            onPresented = {
                                if (!transitioned.get()) {
                                    // Removes the logo cover once the ad is visible, unless
                                    // navigation has already begun.
                                    showSplashImage.setBannerHidden(true)
                                }
                            },
                            onFinished = {
                                cancelTimeoutAndFinishSplash(
                                    handler,
                                    timeoutRunnable,
                                    transitioned,
                                    hostHolder,
                                    currentNavController,
                                    currentContext
                                )
                            }
                        )
                    }
                },
                onRelease = { splashHostView ->
                    handler.removeCallbacks(timeoutRunnable)
                    hostHolder.host = null
                    SplashAdManager.destroyCurrent()
                }
            )
        }
        // The cover stays drawn over the host until onPresented hides it, so the user never sees
        // an empty container.
        if (!showSplashImage.getBannerHidden()) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppBackgroundColor),
                contentAlignment = Alignment.TopStart
            ) {
                // Logo centred across the full width, lifted by the shared bottom padding.
                Image(
                    painter = painterResource(id = R.mipmap.splash_logo),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth()
                        .padding(bottom = dimensionResource(id = R.dimen.splash_bottom_padding))
                        .wrapContentHeight(),
                    contentScale = ContentScale.FillWidth
                )
                // Brand mark at 22% of the width, placed above the navigation bar plus the same
                // padding.
                Image(
                    painter = painterResource(id = R.mipmap.splash_brand),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .navigationBarsPadding()
                        .padding(bottom = dimensionResource(id = R.dimen.splash_bottom_padding))
                        .fillMaxWidth(0.22f)
                        .wrapContentHeight(),
                    contentScale = ContentScale.Fit
                )
            }
        }
        // First argument accepts and starts the flow; second opens an agreement page by code and
        // title.
        if (showPrivacyDialog.getDialogVisible()) {
            PrivacyDialog(
                { startSplashFlow() },
                { code, title -> navigateToPrivacyPage(code, title) }
            )
        }
    }
}

/**
 * Timeout path. It does not remove callbacks because it is the callback being run. Dismissing and
 * destroying repeat on every call, but compareAndSet lets only the first caller navigate, whether
 * that is this helper or the one below.
 */
private fun finishSplashOnce(
    transitioned: AtomicBoolean,
    hostHolder: HostHolder,
    navController: State<NavController>,
    context: State<Context>
) {
    hostHolder.host?.dismiss()
    SplashAdManager.destroyCurrent()
    if (transitioned.compareAndSet(false, true)) {
        navController.getNavController().goMain(context.getAppContext())
    }
}

/**
 * Ad-finished and blank-id path. Also removes the pending timeout, so that it does not run later
 * against a screen already left.
 */
private fun cancelTimeoutAndFinishSplash(
    handler: Handler,
    timeoutRunnable: Runnable,
    transitioned: AtomicBoolean,
    hostHolder: HostHolder,
    navController: State<NavController>,
    context: State<Context>
) {
    hostHolder.host?.dismiss()
    handler.removeCallbacks(timeoutRunnable)
    SplashAdManager.destroyCurrent()
    if (transitioned.compareAndSet(false, true)) {
        navController.getNavController().goMain(context.getAppContext())
    }
}

/**
 * Popping "splash" inclusively removes the splash from the back stack, so Back from main does not
 * return here. The tracker and retain check run after navigate is issued.
 */
private fun NavController.goMain(context: Context) {
    navigate("main") {
        popUpTo("splash") {
            inclusive = true
        }
    }
    AppTracker.onEnterMain()
    LanleRixCoordinator.launchRetainCheck(context)
}

/**
 * Returned from the DisposableEffect so that disposing it shows the status bar that the effect
 * hid.
 */
private class SplashPlaceholderCallback(
    private val insetsController: WindowInsetsControllerCompat
) : DisposableEffectResult {
    override fun dispose() {
        insetsController.show(WindowInsetsCompat.Type.statusBars())
    }
}
