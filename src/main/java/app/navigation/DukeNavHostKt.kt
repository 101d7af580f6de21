/*
 * Builds the app's navigation graph as one NavHost that starts at "splash", with one route per
 * screen and the same four slide transitions on every route. DukeNavHost remembers a single
 * NavHostController, publishes it to NavControllerHolder while composed, and clears it through
 * ControllerDisposable when the effect leaves. Each route's content lambda forwards the
 * controller, its AnimatedContentScope receiver and the back-stack entry to a private screen
 * function. That function reads the entry's argument bundle, falls back to empty strings or
 * defaults, URL-decodes some values and obtains entry-scoped ViewModels before calling the page
 * composable. Route strings here and the navigate calls elsewhere must agree on names, placeholder
 * positions and argument types.
 */
package app.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import app.ads.BannerScheduleViewModel
import app.ads.ChapterStateViewModel
import app.ads.ComicDetailViewModel
import app.ads.NativeAdSlotViewModel
import app.ads.PlaybackViewModel
import app.drama.ui.AccountDeletionPage
import app.drama.ui.AccountDetailsPage
import app.drama.ui.AccountSecurityPage
import app.drama.ui.AccountTab
import app.drama.ui.AdSettingsPage
import app.drama.ui.AgreementDetailPage
import app.drama.ui.BookshelfEditPage
import app.drama.ui.BookshelfHistoryEditPage
import app.drama.ui.ComicCatalogPage
import app.drama.ui.ComicDetailPage
import app.drama.ui.ComicReaderEndRecommendPage
import app.drama.ui.ComicReportPage
import app.drama.ui.DramaPlayerPage
import app.drama.ui.FeedbackPage
import app.drama.ui.IdentityVerificationPage
import app.drama.ui.MainPage
import app.drama.ui.MembershipOrderDetailsPage
import app.drama.ui.MembershipPage
import app.drama.ui.MinorModeIntroPage
import app.drama.ui.MinorModeParser
import app.drama.ui.MinorModePasswordPage
import app.drama.ui.PermissionSettingsPage
import app.drama.ui.PhoneBindChangePage
import app.drama.ui.PrimaryCategoryPage
import app.drama.ui.ProfileBioEditPage
import app.drama.ui.ProfileNicknameEditPage
import app.drama.ui.RankingsPage
import app.drama.ui.ReaderScreen
import app.drama.ui.SearchPageComposables
import app.drama.ui.SecondaryCategoryPage
import app.drama.ui.SettingsPage
import app.drama.ui.SplashPage
import app.drama.ui.SystemMessagesPage
import app.drama.ui.TestDebugPage
import app.drama.ui.UniversalWorkListPage
import app.drama.ui.VerifyPhonePage
import app.drama.ui.WebViewPage
import app.drama.ui.WithdrawAccountManagePage
import app.drama.ui.WithdrawPage
import app.drama.ui.personalProfilePage
import app.drama.ui.relatedLicensesPage
import app.drama.ui.loginPage

/**
 * Root of the graph; modifier is applied to the NavHost only. rememberNavController keeps the same
 * controller across recompositions and restores its back stack after configuration changes.
 */
@Composable
fun DukeNavHost(modifier: Modifier = Modifier) {
    val navController = rememberNavController()
    // Publish the active controller while this host is composed
    DisposableEffect(navController) {
        // Runs on entering composition and again whenever navController changes identity. On a
        // change, the previous effect is disposed first, so the holder ends up pointing at the
        // current controller.
        NavControllerHolder.controller = navController
        // Returned as the effect result. Its dispose nulls the holder only if it still holds this
        // controller, so a host that published a controller later is not cleared when this one
        // leaves.
        ControllerDisposable(navController)
    }
    // Route strings are patterns: names in braces after a slash are path arguments and names after
    // ? are query arguments. A navigate call must build a matching string such as
    // comic_detail/42?chapterId=7.
    NavHost(
        navController = navController,
        startDestination = "splash",
        modifier = modifier
    ) {
        // Local alias, so every route below shares the same four transition values from
        // SlideTransitions.
        val slide = app.navigation.SlideTransitions

        // Start destination. Like main, comic_reader and drama_player, it is registered with the
        // plain composable builder rather than secondaryComposable.
        composable(
            "splash",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { splashScreen(navController, this, it) }

        // main takes no arguments and its screen passes only the controller to MainPage.
        composable(
            "main",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { mainScreen(navController, this, it) }

        // goHome is typed BoolType, so login?goHome=true yields the Boolean true, while plain
        // login gives the default false.
        secondaryComposable("login?goHome={goHome}", listOf(
            navArgument("goHome") { type = NavType.BoolType; defaultValue = false }
        ),
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { loginScreen(navController, this, it) }
        secondaryComposable(
            "minor_mode_intro",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { minorModeIntroScreen(navController, this, it) }
        // purpose defaults to minor_reset, so plain verify_phone opens the page with that purpose.
        // verifyPhoneScreen repeats the same fallback in case the bundle is missing.
        secondaryComposable("verify_phone?purpose={purpose}", listOf(
            navArgument("purpose") { type = NavType.StringType; defaultValue = "minor_reset" }
        ),
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { verifyPhoneScreen(navController, this, it) }
        secondaryComposable(
            "identity_verification",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { identityVerificationScreen(navController, this, it) }
        // This route and the argument-free routes after it, through account_security, each map to
        // a screen function that passes only the controller to its page.
        secondaryComposable(
            "bookshelf_edit",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { bookshelfEditScreen(navController, this, it) }
        // history_edit is the name navigate calls must use; it leads to BookshelfHistoryEditPage.
        secondaryComposable(
            "history_edit",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> historyEditScreen(navController, this, backStackEntry) }
        secondaryComposable(
            "system_messages",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> systemMessagesScreen(navController, this, backStackEntry) }
        secondaryComposable(
            "feedback",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> feedbackScreen(navController, this, backStackEntry) }
        secondaryComposable(
            "settings",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> settingsScreen(navController, this, backStackEntry) }
        secondaryComposable(
            "related_licenses",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> relatedLicensesScreen(navController, this, backStackEntry) }
        secondaryComposable(
            "account_security",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> accountSecurityScreen(navController, this, backStackEntry) }
        // All three are query arguments with defaults, so plain account_details is valid.
        // accountDetailsScreen compares tab with cash and forwards the balances as strings, which
        // are empty when omitted.
        secondaryComposable("account_details?tab={tab}&coinBalance={coinBalance}&cashBalance={cashBalance}", listOf(
            navArgument("tab") { type = NavType.StringType; defaultValue = "coin" },
            navArgument("coinBalance") { type = NavType.StringType; defaultValue = "" },
            navArgument("cashBalance") { type = NavType.StringType; defaultValue = "" }
        ),
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> accountDetailsScreen(navController, this, backStackEntry) }
        secondaryComposable(
            "withdraw",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> withdrawScreen(navController, this, backStackEntry) }
        secondaryComposable(
            "withdraw_account_manage",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> withdrawAccountManageScreen(navController, this, backStackEntry) }
        // mode is a path argument with no default, so a route string without the segment after the
        // slash does not match this destination.
        secondaryComposable("phone_bind_change/{mode}", listOf(
            navArgument("mode") { type = NavType.StringType }
        ),
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> phoneBindChangeScreen(navController, this, backStackEntry) }
        // From account_deletion through profile_edit_bio every route is argument-free, and each
        // screen passes only the controller to its page.
        secondaryComposable(
            "account_deletion",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> accountDeletionScreen(navController, this, backStackEntry) }
        secondaryComposable(
            "system_permission_settings",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> systemPermissionSettingsScreen(navController, this, backStackEntry) }
        secondaryComposable(
            "ad_settings",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> adSettingsScreen(navController, this, backStackEntry) }
        secondaryComposable(
            "test_debug",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> testDebugScreen(navController, this, backStackEntry) }
        secondaryComposable(
            "personal_profile",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> personalProfileScreen(navController, this, backStackEntry) }
        secondaryComposable(
            "membership",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> membershipScreen(navController, this, backStackEntry) }
        secondaryComposable(
            "membership_order_details",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> membershipOrderDetailsScreen(navController, this, backStackEntry) }
        secondaryComposable(
            "profile_edit_nickname",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> profileEditNicknameScreen(navController, this, backStackEntry) }
        secondaryComposable(
            "profile_edit_bio",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> profileEditBioScreen(navController, this, backStackEntry) }
        // agreementCode is a required path segment and title an optional query argument. A value
        // containing / or & has to be percent-encoded in the navigate string to keep the route
        // parseable; agreementDetailScreen decodes both afterwards.
        secondaryComposable("agreement_detail/{agreementCode}?title={title}", listOf(
            navArgument("agreementCode") { type = NavType.StringType },
            navArgument("title") { type = NavType.StringType; defaultValue = "" }
        ),
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> agreementDetailScreen(navController, this, backStackEntry) }
        // Both arguments are optional. A url carrying its own ? and & must be percent-encoded when
        // the route is built, or its separators collide with this route's own query arguments.
        secondaryComposable("webview?title={title}&url={url}", listOf(
            navArgument("title") { type = NavType.StringType; defaultValue = "" },
            navArgument("url") { type = NavType.StringType; defaultValue = "" }
        ),
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> webviewScreen(navController, this, backStackEntry) }
        // search takes no arguments; searchScreen hands the controller to
        // SearchPageComposables.navLambda.
        secondaryComposable(
            "search",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> searchScreen(navController, this, backStackEntry) }
        // slotCode defaults to girl when the query part is left out; rankingsScreen forwards it
        // without decoding.
        secondaryComposable("rankings?slotCode={slotCode}", listOf(
            navArgument("slotCode") { type = NavType.StringType; defaultValue = "girl" }
        ),
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> rankingsScreen(navController, this, backStackEntry) }
        secondaryComposable(
            "primary_category",
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> primaryCategoryScreen(navController, this, backStackEntry) }
        // Two required path segments plus two optional query arguments. The screen decodes all
        // four, and selectedId and selectedName arrive as empty strings when omitted.
        secondaryComposable("secondary_category/{categoryId}/{categoryName}?selectedId={selectedId}&selectedName={selectedName}", listOf(
            navArgument("categoryId") { type = NavType.StringType },
            navArgument("categoryName") { type = NavType.StringType },
            navArgument("selectedId") { type = NavType.StringType; defaultValue = "" },
            navArgument("selectedName") { type = NavType.StringType; defaultValue = "" }
        ),
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> secondaryCategoryScreen(navController, this, backStackEntry) }
        // moduleId and title are both required path segments, so a title containing a slash must
        // be encoded before navigating.
        secondaryComposable("work_list/{moduleId}/{title}", listOf(
            navArgument("moduleId") { type = NavType.StringType },
            navArgument("title") { type = NavType.StringType }
        ),
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> workListScreen(navController, this, backStackEntry) }
        // chapterId defaults to an empty string. comicDetailScreen decodes comicId but forwards
        // chapterId as read.
        secondaryComposable("comic_detail/{comicId}?chapterId={chapterId}", listOf(
            navArgument("comicId") { type = NavType.StringType },
            navArgument("chapterId") { type = NavType.StringType; defaultValue = "" }
        ),
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> comicDetailScreen(navController, this, backStackEntry) }
        // isSerializing is a string argument defaulting to -1; comicCatalogScreen turns it into a
        // positive Int or null.
        secondaryComposable("comic_catalog/{comicId}?chapterId={chapterId}&isSerializing={isSerializing}", listOf(
            navArgument("comicId") { type = NavType.StringType },
            navArgument("chapterId") { type = NavType.StringType; defaultValue = "" },
            navArgument("isSerializing") { type = NavType.StringType; defaultValue = "-1" }
        ),
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> comicCatalogScreen(navController, this, backStackEntry) }
        // Registered with composable directly. The reader screen scopes three ViewModels to this
        // entry and derives its reset key from chapterId, using 1 when chapterId is empty.
        composable(
            "comic_reader/{comicId}?chapterId={chapterId}",
            arguments = listOf(
                navArgument("comicId") { type = NavType.StringType },
                navArgument("chapterId") { type = NavType.StringType; defaultValue = "" }
            ),
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> comicReaderScreen(navController, this, backStackEntry) }
        // workId is required and episodeId optional. Both are decoded, and the player gets two
        // ViewModels scoped to this back-stack entry.
        composable(
            "drama_player/{workId}?episodeId={episodeId}",
            arguments = listOf(
                navArgument("workId") { type = NavType.StringType },
                navArgument("episodeId") { type = NavType.StringType; defaultValue = "" }
            ),
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> dramaPlayerScreen(navController, this, backStackEntry) }
        // comic_report needs only the comic id as a path segment; there is no query part.
        secondaryComposable("comic_report/{comicId}", listOf(
            navArgument("comicId") { type = NavType.StringType }
        ),
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> comicReportScreen(navController, this, backStackEntry) }
        // finishedChapterId defaults to empty, and the end page gets a ComicDetailViewModel scoped
        // to this entry.
        secondaryComposable("comic_reader_end/{comicId}?finishedChapterId={finishedChapterId}", listOf(
            navArgument("comicId") { type = NavType.StringType },
            navArgument("finishedChapterId") { type = NavType.StringType; defaultValue = "" }
        ),
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> comicReaderEndScreen(navController, this, backStackEntry) }
        // mode is a path argument with default set. Its raw string, or null if the bundle lacks
        // it, goes to MinorModeParser.parseMinorModePasswordMode.
        secondaryComposable("minor_mode_password/{mode}", listOf(
            navArgument("mode") { type = NavType.StringType; defaultValue = "set" }
        ),
            enterTransition = slide.enterForward,
            exitTransition = slide.exitForward,
            popEnterTransition = slide.enterBackward,
            popExitTransition = slide.exitBackward
        ) { backStackEntry -> minorModePasswordScreen(navController, this, backStackEntry) }
    }
}

/**
 * Every screen function shares these three parameters, so each route lambda can forward
 * navController, its AnimatedContentScope receiver and the back-stack entry unchanged.
 */
@Composable
private fun splashScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    SplashPage(navController)
}

@Composable
private fun mainScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) = MainPage(navController)

@Composable
private fun loginScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // entry.arguments is nullable, so the elvis keeps false even with no bundle. With the BoolType
    // argument declared, getBoolean returns the parsed flag.
    val goHome = entry.arguments?.getBoolean("goHome") ?: false
    loginPage(navController, goHome)
}

@Composable
private fun minorModeIntroScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) = MinorModeIntroPage(navController)

@Composable
private fun verifyPhoneScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Same fallback as the route default, so the page never receives null.
    VerifyPhonePage(navController, entry.arguments?.getString("purpose") ?: "minor_reset")
}

@Composable
private fun identityVerificationScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    IdentityVerificationPage(navController)
}

@Composable
private fun bookshelfEditScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    BookshelfEditPage(navController)
}

@Composable
private fun historyEditScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    BookshelfHistoryEditPage(navController)
}

@Composable
private fun systemMessagesScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    SystemMessagesPage(navController)
}

@Composable
private fun feedbackScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    FeedbackPage(navController)
}

@Composable
private fun settingsScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    SettingsPage(navController)
}

@Composable
private fun relatedLicensesScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    relatedLicensesPage(navController)
}

@Composable
private fun accountSecurityScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    AccountSecurityPage(navController)
}

@Composable
private fun dramaPlayerScreen(
    navController: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    // Each argument is read as a possibly-null string, turned into an empty string when absent,
    // then passed through Uri.decode. For example, an episodeId held as ep%201 becomes ep 1.
    val workId = Uri.decode(entry.arguments?.getString("workId").orEmpty())
    val episodeId = Uri.decode(entry.arguments?.getString("episodeId").orEmpty())
    // Using the entry as store owner ties these ViewModels to this destination. They survive
    // recomposition and configuration changes, are cleared when the entry leaves the back stack,
    // and a second drama_player entry gets its own instances.
    val nativeAdSlotViewModel: NativeAdSlotViewModel = viewModel(viewModelStoreOwner = entry)
    val playbackViewModel: PlaybackViewModel = viewModel(viewModelStoreOwner = entry)
    DramaPlayerPage(navController, workId, episodeId, nativeAdSlotViewModel, playbackViewModel)
}

@Composable
private fun comicReportScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // comicId is decoded before reaching the report page; a missing bundle yields an empty id.
    ComicReportPage(navController, Uri.decode(entry.arguments?.getString("comicId").orEmpty()))
}

@Composable
private fun accountDetailsScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Only the exact string cash selects AccountTab.Cash. The default coin, an empty value or
    // another spelling such as Cash all select Coin. Both balances are forwarded as plain strings
    // without Uri.decode.
    AccountDetailsPage(
        navController = navController,
        initialTab = if (entry.arguments?.getString("tab") == "cash") AccountTab.Cash else AccountTab.Coin,
        coinBalance = entry.arguments?.getString("coinBalance").orEmpty(),
        cashBalance = entry.arguments?.getString("cashBalance").orEmpty()
    )
}

@Composable
private fun withdrawScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    WithdrawPage(
        navController = navController
    )
}

@Composable
private fun withdrawAccountManageScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    WithdrawAccountManagePage(navController)
}

@Composable
private fun phoneBindChangeScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // mode is forwarded undecoded, and a missing bundle gives an empty string.
    PhoneBindChangePage(navController, entry.arguments?.getString("mode").orEmpty())
}

@Composable
private fun accountDeletionScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    AccountDeletionPage(navController)
}

@Composable
private fun systemPermissionSettingsScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    PermissionSettingsPage(navController)
}

@Composable
private fun adSettingsScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) = AdSettingsPage(navController)

@Composable
private fun testDebugScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) = TestDebugPage(navController)

@Composable
private fun personalProfileScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    personalProfilePage(navController)
}

@Composable
private fun membershipScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) = MembershipPage(navController)

@Composable
private fun membershipOrderDetailsScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) = MembershipOrderDetailsPage(navController)

@Composable
private fun profileEditNicknameScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    ProfileNicknameEditPage(navController)
}

@Composable
private fun profileEditBioScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    ProfileBioEditPage(navController)
}

@Composable
private fun agreementDetailScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // The required code and the optional title are both decoded; an omitted title arrives as the
    // route default, an empty string.
    AgreementDetailPage(navController, Uri.decode(entry.arguments?.getString("agreementCode").orEmpty()), Uri.decode(entry.arguments?.getString("title").orEmpty()))
}

@Composable
private fun webviewScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // title and url are decoded here, so the page receives plain text even when the caller
    // percent-encoded them to fit into the query string.
    WebViewPage(
        navController = navController,
        pageTitle = Uri.decode(entry.arguments?.getString("title").orEmpty()),
        url = Uri.decode(entry.arguments?.getString("url").orEmpty())
    )
}

@Composable
private fun searchScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    SearchPageComposables.navLambda(navController)
}

@Composable
private fun rankingsScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // orEmpty matters only when there is no bundle; otherwise the route default girl is present.
    RankingsPage(navController, entry.arguments?.getString("slotCode").orEmpty())
}

@Composable
private fun primaryCategoryScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    PrimaryCategoryPage(navController)
}

@Composable
private fun secondaryCategoryScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Each of the four values is decoded on its own, for example A%20B becomes A B. Empty
    // selections stay empty strings.
    SecondaryCategoryPage(
        navController = navController,
        groupCategoryId = Uri.decode(entry.arguments?.getString("categoryId").orEmpty()),
        groupTitle = Uri.decode(entry.arguments?.getString("categoryName").orEmpty()),
        selectedTagId = Uri.decode(entry.arguments?.getString("selectedId").orEmpty()),
        selectedTagName = Uri.decode(entry.arguments?.getString("selectedName").orEmpty())
    )
}

@Composable
private fun workListScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    UniversalWorkListPage(
        navController = navController,
        moduleId = Uri.decode(entry.arguments?.getString("moduleId").orEmpty()),
        title = Uri.decode(entry.arguments?.getString("title").orEmpty())
    )
}

@Composable
private fun comicDetailScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // chapterId reaches the page as initialChapterId exactly as read, and is empty when omitted.
    ComicDetailPage(
        navController = navController,
        comicId = Uri.decode(entry.arguments?.getString("comicId").orEmpty()),
        initialChapterId = entry.arguments?.getString("chapterId").orEmpty()
    )
}

@Composable
private fun comicCatalogScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    ComicCatalogPage(
        navController = navController,
        comicId = Uri.decode(entry.arguments?.getString("comicId").orEmpty()),
        readChapterId = entry.arguments?.getString("chapterId").orEmpty(),
        isSerializingHint = entry.arguments?.getString("isSerializing")?.toIntOrNull()?.takeIf { it > 0 }
    )
}

@Composable
private fun comicReaderScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    val comicId = Uri.decode(entry.arguments?.getString("comicId").orEmpty())
    val chapterId = entry.arguments?.getString("chapterId").orEmpty()
    // openChapterId serves only as the key below. An empty or blank chapterId becomes 1 and
    // surrounding spaces are trimmed, so " 5 " and "5" give the same key.
    val openChapterId = chapterId.trim().ifEmpty { "1" }
    // All three ViewModels come from this entry's store outside the key block. A key change
    // therefore rebuilds ReaderScreen's composition state but keeps the same ViewModel instances.
    val nativeAdSlotViewModel: NativeAdSlotViewModel = viewModel(viewModelStoreOwner = entry)
    val bannerScheduleViewModel: BannerScheduleViewModel = viewModel(viewModelStoreOwner = entry)
    val chapterStateViewModel: ChapterStateViewModel = viewModel(viewModelStoreOwner = entry)
    // Recreate the reader when the comic or the opened chapter changes
    key(comicId, openChapterId) {
        // ReaderScreen gets the untrimmed chapterId, not openChapterId, together with the entry
        // itself.
        ReaderScreen(
            navController = navController,
            comicId = comicId,
            chapterId = chapterId,
            nativeAdSlotViewModel = nativeAdSlotViewModel,
            bannerScheduleViewModel = bannerScheduleViewModel,
            chapterStateViewModel = chapterStateViewModel,
            backStackEntry = entry
        )
    }
}

@Composable
private fun comicReaderEndScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    val comicId = Uri.decode(entry.arguments?.getString("comicId").orEmpty())
    // Scoped to this entry, so it is a different instance from any ComicDetailViewModel held by a
    // comic_detail entry.
    val viewModel: ComicDetailViewModel = viewModel(viewModelStoreOwner = entry)
    ComicReaderEndRecommendPage(
        navController = navController,
        comicId = comicId,
        finishedChapterId = entry.arguments?.getString("finishedChapterId").orEmpty(),
        viewModel = viewModel
    )
}

@Composable
private fun minorModePasswordScreen(navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // getString returns null here when the bundle is missing, and the parser receives that null as
    // it is.
    MinorModePasswordPage(navController, MinorModeParser.parseMinorModePasswordMode(entry.arguments?.getString("mode")))
}
