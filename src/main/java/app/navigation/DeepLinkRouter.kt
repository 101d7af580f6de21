/*
 * Resolves in-app jump requests into NavController navigations and returns true only when a
 * destination was opened or a callback was fired. navigateByRequest reads the trimmed jumpType and
 * jumpTarget strings first, then falls back to the user action. navigateByRequestType tries the
 * action first, then the task target type, then the login type. Both paths share the helpers below
 * them. navigateByAppPage and navigateByRouteKey map alias strings to routes. navigateToTab makes
 * sure "main" is showing before it switches tabs, either through a callback or through
 * PendingNavigation. parseIdPair splits combined comic and chapter ids.
 */
package app.navigation

import androidx.navigation.NavController
import app.comic2.CategoryInfo
import app.welfare.ActionType
import app.welfare.LoginType
import app.welfare.TargetType
import app.welfare.WelfareTaskJump

/**
 * Thin entry point that returns navigateByRequest's result unchanged.
 */
fun navigateRequest(
    controller: NavController,
    request: AppJumpRequest,
    options: AppJumpOptions
): Boolean = navigateByRequest(controller, request, options)

/**
 * The key is matched case-insensitively. When called from navigateByRequest, id is jumpTarget,
 * secondaryId is moduleId and payload is slotCode. Branches that need an id return false without
 * navigating when none is available.
 */
fun navigateByKey(
    controller: NavController,
    key: String,
    id: String?,
    title: String,
    secondaryId: String?,
    payload: String?,
    options: AppJumpOptions
): Boolean {
    return when (key.lowercase()) {
        "vip", "membership" -> {
            controller.navigateToMembershipFromOther()
            true
        }
        "product", "comic" -> {
            // The id is taken first from id, then payload, then secondaryId. Reading always starts
            // at chapter "1".
            val itemId = id ?: payload ?: secondaryId ?: return false
            controller.navigateToReader(itemId, "1")
            true
        }
        "chapter" -> {
            // For example, "123:5" opens comic 123 at chapter 5, while a plain "123" opens chapter
            // 1.
            val pair = parseIdPair(id) ?: return false
            controller.navigateToReader(pair.comicId, pair.chapterId)
            true
        }
        "rank", "rankings", "phb" -> {
            // Here payload wins over id, the reverse of the product branch; "girl" is the ranking
            // used when both are null.
            val code = payload ?: id ?: "girl"
            controller.navigate(AppRoutes.rankingsPath(code)) { launchSingleTop = true }
            true
        }
        "topic" -> {
            // The list id is the topic id prefixed with "topic_", so id "42" gives "topic_42".
            // This branch navigates even when no id was supplied.
            val topicId = id ?: secondaryId ?: ""
            val listId = "topic_$topicId"
            val listTitle = if (title.isBlank()) "专题" else title
            controller.navigate(AppRoutes.workListPath(listId, listTitle)) { launchSingleTop = true }
            true
        }
        "h5" -> {
            // The id is used as the web URL, and a blank or null id yields false.
            if (!id.isNullOrBlank()) {
                controller.navigate(AppRoutes.webviewPath(title, id)) { launchSingleTop = true }
                true
            } else {
                false
            }
        }
        "category", "primary_category" -> {
            controller.navigate("primary_category") { launchSingleTop = true }
            true
        }
        "search" -> {
            controller.navigate("search") { launchSingleTop = true }
            true
        }
        "feedback" -> {
            controller.navigate("feedback") { launchSingleTop = true }
            true
        }
        "login" -> {
            controller.navigate(AppRoutes.loginPath()) { launchSingleTop = true }
            true
        }
        "withdraw" -> {
            controller.navigate("withdraw") { launchSingleTop = true }
            true
        }
        "app_page" -> {
            // Returns navigateByAppPage's result, so an unknown page name makes the whole key
            // lookup fail.
            val page = id ?: return false
            navigateByAppPage(controller, page, options)
        }
        "route", "router" -> {
            // id acts as the route key, payload as the route payload, and secondaryId as the
            // fallback id for product routes.
            navigateByRouteKey(controller, id, payload, title, secondaryId, options)
        }
        "settings", "setting" -> {
            controller.navigate("settings") { launchSingleTop = true }
            true
        }
        else -> {
            // Unknown keys (including "work_list") open a work list for the given id
            val fallbackId = id ?: secondaryId ?: return false
            // The caller's title is used unless it is blank.
            val listTitle = if (title.isBlank()) "作品列表" else title
            controller.navigate(AppRoutes.workListPath(fallbackId, listTitle)) { launchSingleTop = true }
            true
        }
    }
}

/**
 * Precedence: a non-blank jumpType decides the outcome on its own; otherwise jumpTarget decides;
 * only when both are absent does userAction decide.
 */
fun navigateByRequest(
    controller: NavController,
    request: AppJumpRequest,
    options: AppJumpOptions
): Boolean {
    // Trimming and turning empty strings into null means whitespace-only fields behave exactly
    // like missing ones in every branch below. The title is left as given.
    val jumpType = request.jumpType?.trim()?.takeIf { it.isNotEmpty() }
    val jumpTarget = request.jumpTarget?.trim()?.takeIf { it.isNotEmpty() }
    val title = request.title
    val moduleId = request.moduleId?.trim()?.takeIf { it.isNotEmpty() }
    val slotCode = request.slotCode?.trim()?.takeIf { it.isNotEmpty() }

    if (!jumpType.isNullOrBlank()) {
        val kind = JumpKind.fromValue(jumpType)
        if (kind == null) {
            // A jumpType that JumpKind does not recognise is treated as a free-form key, for
            // example "chapter" or "app_page".
            return navigateByKey(controller, jumpType, jumpTarget, title, moduleId, slotCode, options)
        }
        return when (kind) {
            // An explicit NONE stops here with false, and jumpTarget and userAction are not
            // consulted.
            JumpKind.NONE -> false
            JumpKind.H5 -> {
                if (!jumpTarget.isNullOrBlank()) {
                    controller.navigate(AppRoutes.webviewPath(title, jumpTarget)) { launchSingleTop = true }
                    true
                } else {
                    false
                }
            }
            JumpKind.PRODUCT -> {
                val productId = jumpTarget ?: slotCode ?: moduleId ?: return false
                controller.navigateToReader(productId, "1")
                true
            }
            JumpKind.CHANNEL -> {
                // CHANNEL always lands on tab 0 of the main screen.
                navigateToTab(controller, 0, options)
                true
            }
            JumpKind.CATEGORY -> {
                controller.navigate("primary_category") { launchSingleTop = true }
                true
            }
            JumpKind.ROUTE -> {
                // The route key comes from jumpTarget and the payload from slotCode, with moduleId
                // as the fallback product or list id.
                navigateByRouteKey(controller, jumpTarget, slotCode, title, moduleId, options)
            }
        }
    }

    if (!jumpTarget.isNullOrBlank()) {
        if (jumpTarget.startsWith("http", ignoreCase = true)) {
            controller.navigate(AppRoutes.webviewPath(title, jumpTarget)) { launchSingleTop = true }
            return true
        }
        val listTitle = if (title.isBlank()) "作品列表" else title
        controller.navigate(AppRoutes.workListPath(jumpTarget, listTitle)) { launchSingleTop = true }
        return true
    }

    // Reached only when jumpType and jumpTarget are both null after trimming.
    val actionType = ActionType.fromValue(request.userAction)
    return navigateByAction(controller, actionType, options)
}

/**
 * Unlike navigateByRequest, a successful user action takes priority over the target, and a failed
 * branch falls back to the login type.
 */
fun navigateByRequestType(
    controller: NavController,
    request: AppJumpRequest,
    options: AppJumpOptions
): Boolean {
    val jumpTarget = request.jumpTarget
    val taskType = request.taskJumpType
    val actionType = ActionType.fromValue(request.userAction)
    // The same request.actionType value is read both as a LoginType and, unconverted, as the
    // action code handed to the ad callback.
    val loginType = LoginType.fromValue(request.actionType)
    val title = request.title

    // Actions such as WITHDRAW or SHARE return false, so the flow continues to the target type
    // instead of stopping.
    if (isActionValid(actionType)) {
        if (navigateByAction(controller, actionType, options, loginType, request.actionType, jumpTarget, request.relationId)) {
            return true
        }
    }

    val target = TargetType.fromValue(taskType)
    when (target) {
        TargetType.APP_PAGE -> {
            // APP_PAGE returns its result directly and never reaches the login-type fallback.
            return navigateByAppPage(controller, jumpTarget, options)
        }
        TargetType.H5 -> {
            if (!jumpTarget.isNullOrBlank()) {
                controller.navigate(AppRoutes.webviewPath(title, jumpTarget)) { launchSingleTop = true }
                return true
            }
            return false
        }
        TargetType.PRODUCT -> {
            val id = jumpTarget?.takeIf { it.isNotBlank() }
            if (id != null) {
                // Product targets open the detail page rather than the reader; restoreState asks
                // the navigator to restore any state saved for that destination.
                controller.navigate(AppRoutes.comicDetailPath(id)) {
                    launchSingleTop = true
                    restoreState = true
                }
                return true
            }
            // A blank product id falls back to the login type, which may still open a bind or
            // security screen.
            return navigateByLoginType(controller, loginType, jumpTarget)
        }
        TargetType.CHAPTER -> {
            // An unparseable target (null or blank) falls back to the login type.
            val pair = parseIdPair(jumpTarget)
            if (pair != null) {
                controller.navigateToReader(pair.comicId, pair.chapterId)
                return true
            }
            return navigateByLoginType(controller, loginType, jumpTarget)
        }
        // NONE and unrecognised target types fall through to the action and login-type fallbacks
        // below.
        TargetType.NONE, null -> Unit
    }

    if (navigateByAction(controller, actionType, options, loginType, request.actionType, jumpTarget, request.relationId)) {
        return true
    }

    // This is the last resort, and it returns false for LoginType.NONE or null.
    return navigateByLoginType(controller, loginType, jumpTarget)
}

/**
 * Returns true only after navigating or invoking the ad callback. Of the optional parameters, only
 * actionCode and relationId are read, and only by the AD branch.
 */
fun navigateByAction(
    controller: NavController,
    actionType: ActionType?,
    options: AppJumpOptions,
    loginType: LoginType? = null,
    actionCode: Int? = null,
    jumpTarget: String? = null,
    relationId: Long? = null
): Boolean {
    return when (actionType) {
        ActionType.LOGIN -> {
            controller.navigate(AppRoutes.loginPath()) { launchSingleTop = true }
            true
        }
        ActionType.BIND -> {
            controller.navigate(AppRoutes.phoneBindChangePath("bind")) { launchSingleTop = true }
            true
        }
        ActionType.READ,
        ActionType.FAVORITE,
        ActionType.COMMENT,
        ActionType.RATING,
        ActionType.MONTHLY_TICKET,
        ActionType.DRAMA_WATCH -> {
            // Content-engagement actions all send the user to tab 0 of the main screen.
            navigateToTab(controller, 0, options)
            true
        }
        ActionType.RECHARGE -> {
            controller.navigateToMembershipFromOther()
            true
        }
        // These actions return false so that callers can try their other fallbacks.
        ActionType.WITHDRAW,
        ActionType.SHARE,
        ActionType.PROMOTION,
        ActionType.SIGN_IN -> false
        ActionType.AD -> {
            val id = relationId
            val watch = options.onWatchTaskAd
            // The ad callback runs only when both a relation id and options.onWatchTaskAd are
            // present. It receives the relation id plus the raw action code, which may be null.
            if (id == null || watch == null) false else {
                watch(id, actionCode)
                true
            }
        }
        null -> false
    }
}

/**
 * Maps a login type either to an account screen or to a content destination built from jumpTarget.
 */
fun navigateByLoginType(
    controller: NavController,
    loginType: LoginType?,
    jumpTarget: String?
): Boolean {
    return when (loginType) {
        LoginType.PHONE -> {
            controller.navigate(AppRoutes.phoneBindChangePath("bind")) { launchSingleTop = true }
            true
        }
        LoginType.WECHAT, LoginType.QQ -> {
            controller.navigate("account_security") { launchSingleTop = true }
            true
        }
        LoginType.PRODUCT, LoginType.NOVEL, LoginType.COMIC, LoginType.DRAMA -> {
            // A null or blank target returns false instead of opening a detail page with an empty
            // id.
            val id = jumpTarget?.takeIf { it.isNotBlank() } ?: return false
            controller.navigate(AppRoutes.comicDetailPath(id)) {
                launchSingleTop = true
                restoreState = true
            }
            true
        }
        LoginType.CHAPTER -> {
            val pair = parseIdPair(jumpTarget) ?: return false
            controller.navigateToReader(pair.comicId, pair.chapterId)
            true
        }
        LoginType.NONE, null -> false
    }
}

/**
 * Resolution order: key as a category, then key as a route kind, then payload as a route kind,
 * then payload as a category; if none match it returns false.
 */
fun navigateByRouteKey(
    controller: NavController,
    key: String?,
    payload: String?,
    title: String,
    fallbackId: String?,
    options: AppJumpOptions
): Boolean {
    val categoryInfo = CategoryInfo.find(key)
    if (categoryInfo != null) {
        // A non-blank caller title overrides the category's own list title.
        val listTitle = if (title.isBlank()) categoryInfo.listTitle else title
        controller.navigate(AppRoutes.workListPath(categoryInfo.listId, listTitle)) { launchSingleTop = true }
        return true
    }
    val routeKind = RouteKind.find(key) ?: RouteKind.find(payload)
    if (routeKind == null) {
        val fallback = CategoryInfo.find(payload)
        if (fallback != null) {
            val listTitle = if (title.isBlank()) fallback.listTitle else title
            controller.navigate(AppRoutes.workListPath(fallback.listId, listTitle)) { launchSingleTop = true }
            return true
        }
        return false
    }
    when (routeKind) {
        RouteKind.CATEGORY -> controller.navigate("primary_category") { launchSingleTop = true }
        RouteKind.SEARCH -> controller.navigate("search") { launchSingleTop = true }
        RouteKind.RANK -> {
            // A missing payload falls back to the "girl" ranking code.
            val listId = payload ?: "girl"
            controller.navigate(AppRoutes.rankingsPath(listId)) { launchSingleTop = true }
        }
        RouteKind.WORK_READ -> {
            // Unlike PRODUCT, this branch ignores fallbackId, so a missing payload returns false.
            val listId = payload ?: return false
            controller.navigateToReader(listId, "1")
        }
        RouteKind.PRODUCT -> {
            val productId = payload ?: fallbackId ?: return false
            controller.navigateToReader(productId, "1")
        }
        RouteKind.PRODUCT_LIST -> {
            // Payload is preferred over fallbackId; an id that is itself a category alias is
            // replaced by that category's list id and, when title is blank, its list title.
            val listId = payload ?: fallbackId ?: return false
            val nested = CategoryInfo.find(listId)
            val finalId = nested?.listId ?: listId
            // For example, with a blank title and a listId that CategoryInfo recognises, the
            // category's listTitle is used; an unrecognised id falls back to "作品列表".
            val listTitle = if (!title.isBlank()) title else nested?.listTitle ?: "作品列表"
            controller.navigate(AppRoutes.workListPath(finalId, listTitle)) { launchSingleTop = true }
        }
        RouteKind.VIP -> controller.navigateToMembershipFromOther()
        RouteKind.NOTICE -> controller.navigate("system_messages") { launchSingleTop = true }
        RouteKind.SETTING -> controller.navigate("settings") { launchSingleTop = true }
    }
    // Every matched kind reports success unless one of the id checks above already returned false.
    return true
}

/**
 * Matches page aliases, including Chinese labels, after lowercasing. Null, empty and unknown
 * non-numeric pages return false.
 */
fun navigateByAppPage(
    controller: NavController,
    page: String?,
    options: AppJumpOptions
): Boolean {
    val key = page ?: return false
    when (key.lowercase()) {
        "" -> return false
        "sy", "index", "home", "main", "首页" -> {
            navigateToTab(controller, 0, options)
            return true
        }
        "cash", "coin", "earn", "领现金", "welfare", "福利中心", "checkinpage", "check_in" -> {
            navigateToTab(controller, 1, options)
            // Both entries open tab 1 and then choose a landing section: they call
            // onSwitchEarnLanding when it is set, otherwise they store the landing in
            // PendingNavigation. The elvis works because a present callback returns non-null Unit.
            options.onSwitchEarnLanding?.invoke(Landing.Center) ?: PendingNavigation.setPendingLanding(Landing.Center)
            return true
        }
        "mall", "shop", "商城", "福利商城" -> {
            navigateToTab(controller, 1, options)
            options.onSwitchEarnLanding?.invoke(Landing.Mall) ?: PendingNavigation.setPendingLanding(Landing.Mall)
            return true
        }
        "profile", "my", "我的", "mine", "wd" -> {
            // Profile aliases map to tab 3 and shelf aliases to tab 2.
            navigateToTab(controller, 3, options)
            return true
        }
        "sj", "shelf", "collect", "bookshelf", "书架" -> {
            navigateToTab(controller, 2, options)
            return true
        }
        "fl", "分类", "category", "primary_category" -> {
            controller.navigate("primary_category") { launchSingleTop = true }
            return true
        }
        "phb", "rank", "rankings", "排行榜" -> {
            controller.navigate(AppRoutes.rankingsPath("girl")) { launchSingleTop = true }
            return true
        }
        "finished" -> {
            controller.navigate(AppRoutes.workListPath("finished", "完结")) { launchSingleTop = true }
            return true
        }
        "new_comic", "newcomic" -> {
            controller.navigate(AppRoutes.workListPath("newComic", "新漫")) { launchSingleTop = true }
            return true
        }
        "login", "登录" -> {
            controller.navigate(AppRoutes.loginPath()) { launchSingleTop = true }
            return true
        }
        "member", "recharge", "membership", "vip", "会员", "rechargevip", "appvippage" -> {
            controller.navigateToMembershipFromOther()
            return true
        }
        "settings", "setting", "设置" -> {
            controller.navigate("settings") { launchSingleTop = true }
            return true
        }
        "account_security", "security", "账号安全" -> {
            controller.navigate("account_security") { launchSingleTop = true }
            return true
        }
        "phone_bind", "绑定手机", "bind_phone" -> {
            controller.navigate(AppRoutes.phoneBindChangePath("bind")) { launchSingleTop = true }
            return true
        }
        "phone_change", "change_phone", "更换手机" -> {
            controller.navigate(AppRoutes.phoneBindChangePath("change")) { launchSingleTop = true }
            return true
        }
        "account_deletion", "注销" -> {
            controller.navigate("account_deletion") { launchSingleTop = true }
            return true
        }
        "feedback", "帮助反馈", "意见反馈" -> {
            controller.navigate("feedback") { launchSingleTop = true }
            return true
        }
        "search", "搜索" -> {
            controller.navigate("search") { launchSingleTop = true }
            return true
        }
        "withdraw", "tx", "提现" -> {
            controller.navigate("withdraw") { launchSingleTop = true }
            return true
        }
        "msg", "system_messages", "消息" -> {
            controller.navigate("system_messages") { launchSingleTop = true }
            return true
        }
        "personal_profile", "个人资料", "profile_edit" -> {
            controller.navigate("personal_profile") { launchSingleTop = true }
            return true
        }
        else -> {
            // A purely numeric page is treated as a comic id
            return if (key.all { it.isDigit() }) {
                // An empty key never reaches here because the "" case returns first, even though
                // all() would be true for an empty string. For example, "12345" opens that comic's
                // detail page.
                controller.navigate(AppRoutes.comicDetailPath(key)) {
                    launchSingleTop = true
                    restoreState = true
                }
                true
            } else {
                false
            }
        }
    }
}

/**
 * Thin entry point that returns navigateByRequestType's result unchanged.
 */
fun navigateRequestTyped(
    controller: NavController,
    request: AppJumpRequest,
    options: AppJumpOptions
): Boolean = navigateByRequestType(controller, request, options)

/**
 * Delegates to NavHelper.navigate and supplies default AppJumpOptions when the caller passes none.
 */
fun NavController.navigateRequestExt(
    request: AppJumpRequest,
    options: AppJumpOptions = AppJumpOptions()
): Boolean = NavHelper.navigate(this, request, options)

/**
 * Wraps the task jump and the given title into a request through AppJumpRequest.fromJumpInfo.
 */
fun WelfareTaskJump.toNavRequest(title: String): AppJumpRequest =
    AppJumpRequest.fromJumpInfo(this, title)

private fun isActionValid(actionType: ActionType?): Boolean {
    // Null and SIGN_IN are the only actions rejected, so SIGN_IN never short-circuits
    // navigateByRequestType.
    return actionType != null && actionType != ActionType.SIGN_IN
}

/**
 * Navigates to "main" only when it is not the current route. popUpTo("main") with inclusive false
 * clears screens stacked above an existing main entry while keeping main itself. The tab switch
 * happens after that.
 */
private fun navigateToTab(controller: NavController, tab: Int, options: AppJumpOptions) {
    val currentRoute = controller.currentDestination?.route
    if (currentRoute != "main") {
        controller.navigate("main") {
            launchSingleTop = true
            popUpTo("main") { inclusive = false }
        }
    }
    if (options.onSwitchMainTab != null) {
        // Returning early here means a live callback handles the tab, and no pending tab is also
        // recorded.
        options.onSwitchMainTab.invoke(tab)
        return
    }
    PendingNavigation.setPendingTab(tab)
}

// Splits "comicId<sep>chapterId"; without a usable separator the whole value is the comic id and chapter "1" is used
private fun parseIdPair(raw: String?): ChapterTarget? {
    // Null, empty and whitespace-only input all yield null, which callers treat as an unusable
    // target.
    if (raw.isNullOrBlank()) return null
    val trimmed = raw.trim()
    if (trimmed.isEmpty()) return null
    // Separators are tried in this order, and the first one present that yields two non-empty
    // parts wins. For example, "a:b:c" gives comic "a" and chapter "b", and the extra parts are
    // ignored.
    val separators = listOf(':', '/', ',', '|')
    for (sep in separators) {
        if (trimmed.contains(sep)) {
            val parts = trimmed.split(sep).map { it.trim() }.filter { it.isNotEmpty() }
            if (parts.size >= 2) {
                return ChapterTarget(comicId = parts[0], chapterId = parts[1])
            }
        }
    }
    // Reached when no separator produced two parts; the whole trimmed value becomes the comic id.
    return ChapterTarget(comicId = trimmed, chapterId = "1")
}
