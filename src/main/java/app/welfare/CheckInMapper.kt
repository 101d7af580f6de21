/*
 * Turns the task-list response into welfare-center page models. buildPage drops withdraw groups
 * and hands each group to buildSection. For most groups, buildSection maps every sub-task to a
 * generic row through buildTaskCard. For the sign-in group, it builds a check-in section from the
 * first sub-task and sign-in rows from the rest. Sign-in cards pick one card action through
 * resolveStatus, which feeds toButton and the per-day chips, while claims are addressed by a
 * WelfareTaskReceiveTarget taken from a stage report id or sub-level ids. Apart from the DTOs, the
 * only input is the current date in the system zone, which picks today's stage.
 */
package app.welfare

import app.task.AppTaskGroupDto
import app.task.AppTaskListDto
import app.task.AppTaskStageDto
import app.task.AppTaskSubDto
import app.ui.dialog.SignInDay
import app.ui.dialog.SignInItemState
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Recomputed on every read in the system default zone and formatted as an ISO local date, so it
 * must match the exact text the server puts in signDate.
 */
private val today: String
    get() = LocalDate.now(ZoneId.systemDefault()).format(DateTimeFormatter.ISO_LOCAL_DATE)

/**
 * A null stages list is treated as empty, so callers can count and map without null checks.
 */
private fun AppTaskSubDto.tasks(): List<AppTaskStageDto> = stages ?: emptyList()

/**
 * Returns the first stage whose signDate equals today, or null when none match or the list is
 * empty.
 */
private fun findToday(items: List<AppTaskStageDto>): AppTaskStageDto? =
    items.firstOrNull { it.isToday() }

/**
 * A blank or whitespace-only signDate becomes null and never equals today.
 */
private fun AppTaskStageDto.isToday() = signDate?.trim()?.takeIf(String::isNotEmpty) == today
/**
 * True when either server flag is true or, failing that, when signInStatus maps to CAN_SIGN or
 * REISSUABLE; flags that are false or null fall back to the status.
 */
private fun AppTaskStageDto.isSignable() =
    canSignIn == true || canReissue == true || SignState.fromValue(signInStatus) in listOf(SignState.CAN_SIGN, SignState.REISSUABLE)
/**
 * Same test as isSignable, used by buildItemState to decide whether a day chip calls the sign-in
 * API.
 */
private fun AppTaskStageDto.isClaimable() =
    canSignIn == true || canReissue == true || SignState.fromValue(signInStatus) in listOf(SignState.CAN_SIGN, SignState.REISSUABLE)
private fun AppTaskStageDto.isWaitingReceive() = SignState.fromValue(signInStatus) == SignState.WAIT_RECEIVE

/**
 * Sub-level statuses that count as settled when resolveStatus and subtitleText choose a finished
 * label.
 */
private val receivedStates = setOf(WithdrawStatus.RECEIVED, WithdrawStatus.MISSED)
/**
 * Sub-level statuses that let coinRewardOf fall back to relationId or taskSubId plus cycleKey.
 */
private val pendingStates = setOf(WithdrawStatus.WAIT_RECEIVE, WithdrawStatus.FINISHED)
/**
 * Stage completion states that findRewardTask treats as ready to claim.
 */
private val taskDoneStates = setOf(ItemStatus.WAIT_RECEIVE, ItemStatus.FINISHED)

// ── 卡片构建 ──

/** 子任务 → 任务卡片 */
private fun buildTaskCard(sub: AppTaskSubDto, parentActionType: Int?): WelfareDailyTaskRow {
    // isSign and isRead never both hold, because isReadable returns false whenever isContinuous is
    // true.
    val isSign = isContinuous(sub, parentActionType)
    val isRead = isReadable(sub, parentActionType)
    val items = sub.tasks()
    val chips = when {
        isSign -> emptyList()
        // Chips appear only for readable stage tasks that have at least one stage; sign-in cards
        // show day items instead.
        TaskKindRules.isStageTask(sub.stageTaskFlag) && items.isNotEmpty() && isRead -> items.map { it.toTaskItem() }
        else -> emptyList()
    }
    // The status!! uses below sit only in isSign branches, where this value was assigned.
    val status = if (isSign) resolveStatus(sub) else null
    val isNewUser = apiTypeOf(parentActionType) == SignInType.NEW_USER.value
    val (label, style) = if (isSign) status!!.toButton(isNewUser) else resolveButton(sub, parentActionType)
    val invokeSignInApi = when {
        // The sign-in API is requested only when the action is enabled and the button is not drawn
        // as done.
        isSign -> status!!.invokeSignInApi && status.isEnabled && style != ActionStyle.GreyDone
        else -> false
    }

    val kind = when {
        isSign -> WelfareTaskKind.SignIn
        // A readable task with no chips falls back to Default.
        isRead && chips.isNotEmpty() -> WelfareTaskKind.ReadStage
        else -> WelfareTaskKind.Default
    }

    return WelfareDailyTaskRow(
        title = sub.title?.trim()?.ifEmpty { "任务" } ?: "任务",
        description = when {
            isSign && items.isNotEmpty() -> {
                // Counts days whose state is Signed, e.g. 3 signed stages out of 7 gives
                // "已连续签到3/7天".
                val signedCount = items.count { item -> item.toDayStatus().state == SignInItemState.Signed }
                "已连续签到$signedCount/${items.size.coerceAtLeast(1)}天"
            }
            else -> progressText(sub, isRead, chips.isNotEmpty())
        },
        coins = sub.rewardCoin ?: 0,
        actionText = label,
        actionStyle = style,
        kind = kind,
        signDays = if (isSign && items.isNotEmpty()) {
            // The API type comes from the parent group, so day items in a NEW_USER group call the
            // new-user sign-in.
            val apiType = apiTypeOf(parentActionType)
            items.map { item -> item.toSignInDayItem(apiType) }
        } else emptyList(),
        chips = chips,
        invokeSignInApi = invokeSignInApi,
        apiType = if (invokeSignInApi) apiTypeOf(parentActionType) else SignInType.DAILY.value,
        receiveTarget = when {
            // A receive target is kept only when the button is the filled orange one, so grey or
            // outline buttons never trigger a claim.
            isSign -> status!!.receiveTarget.takeIf { style == ActionStyle.OrangeFill }
            else -> coinRewardOf(sub).takeIf { style == ActionStyle.OrangeFill }
        },
        progress = sub.toProgressInfo(),
    )
}

/** 分组类型 → 签到接口类型 */
private fun apiTypeOf(parentType: Int?): Int = when (parentType) {
    // Only the NEW_USER group type maps to the new-user sign-in type; every other, null included, is daily.
    TaskGroupType.SIGN_IN.value -> SignInType.DAILY.value
    TaskGroupType.NEW_USER.value -> SignInType.NEW_USER.value
    else -> SignInType.DAILY.value
}

/** 判断是否签到类任务 */
private fun isSignInTask(sub: AppTaskSubDto, parentType: Int?): Boolean =
    parentType == TaskGroupType.SIGN_IN.value

/** 判断是否连签类 */
private fun isContinuous(sub: AppTaskSubDto, parentType: Int?): Boolean {
    // Only the group type is checked; the sub argument does not affect the result.
    if (isSignInTask(sub, parentType)) return false  // 早退：签到类永远不是连签
    if (sub.userAction == FlowType.SIGN_IN.value) return true
    val tasks = sub.stages ?: emptyList()
    // Any stage carrying a sign-in field marks the task as continuous sign-in, even when the flag
    // is false rather than true.
    if (tasks.any { it.signInStatus != null || it.canSignIn != null || it.canReissue != null }) return true
    // In the new-user group, a task with stages whose title mentions sign-in is treated as sign-in
    // even without the usual fields.
    if (parentType == TaskGroupType.NEW_USER.value && tasks.isNotEmpty()) {
        val title = (sub.title?.trim() ?: "")
        if (title.contains("连签") || title.contains("签到")) return true
    }
    return false
}

/** 判断是否阅读类 */
private fun isReadable(sub: AppTaskSubDto, parentType: Int?): Boolean {
    if (isSignInTask(sub, parentType)) return false   // 早退
    if (isContinuous(sub, parentType)) return false
    if (sub.userAction == FlowType.READ.value) return true
    // Stage tasks count as readable only when they actually have stages.
    if (TaskKindRules.isStageTask(sub.stageTaskFlag)) {
        if (!sub.stages.isNullOrEmpty()) return true
    }
    return false
}

// ── 动作按钮 ──

/** 根据 taskStatus 动态决定按钮文案和样式 */
private fun resolveButton(sub: AppTaskSubDto, parentType: Int?): Pair<String, ActionStyle> {
    // A finished stage with a report id wins over whatever the sub-level taskStatus says.
    val readyReward = findRewardTask(sub)
    if (readyReward != null) return "领金币" to ActionStyle.OrangeFill

    val status = WithdrawStatus.fromValue(sub.taskStatus)
    val desc = sub.taskStatusDesc?.trim()?.takeIf { it.isNotEmpty() }

    return when (status) {
        WithdrawStatus.WAIT_RECEIVE, WithdrawStatus.FINISHED ->
            "领金币" to ActionStyle.OrangeFill
        WithdrawStatus.RECEIVED ->
            (desc ?: "已领取") to ActionStyle.GreyDone
        WithdrawStatus.MISSED ->
            (desc ?: status.desc) to ActionStyle.GreyDone
        null, WithdrawStatus.UNFINISHED, WithdrawStatus.PROCESSING -> {
            val action = when {
                // The server description is shown only when it differs from the enum's default
                // text, so a generic status text does not replace the action verb.
                desc != null && desc != status?.desc -> desc
                sub.userAction == FlowType.SIGN_IN.value &&
                    parentType == TaskGroupType.NEW_USER.value -> "立即领取"
                sub.userAction == FlowType.SIGN_IN.value -> "去签到"
                else -> "去完成"
            }
            // Only a sign-in task in the new-user group gets the filled style; every other case
            // gets the orange outline.
            val style = when {
                sub.userAction == FlowType.SIGN_IN.value &&
                    parentType == TaskGroupType.NEW_USER.value -> ActionStyle.OrangeFill
                sub.userAction == FlowType.SIGN_IN.value ->
                    ActionStyle.OrangeOutline
                else -> ActionStyle.OrangeOutline
            }
            action to style
        }
    }
}

/**
 * Requires a stageReportId so the result can always be turned into a receive target.
 */
private fun findRewardTask(sub: AppTaskSubDto): AppTaskStageDto? =
    sub.tasks().firstOrNull { item ->
        ItemStatus.fromValue(item.completeStatus) in taskDoneStates && item.stageReportId != null
    }

// ── 签到状态解析 ──

/** 从 sub 级 taskStatus 推导签到卡片状态，结合 tasks 判断 */
private fun resolveStatus(sub: AppTaskSubDto): SignInCardAction {
    // Checks in fixed priority: today's stage, then the first signable stage, then finished
    // states, and finally a pending claim.
    val items = sub.tasks()
    val todayItem = findToday(items)

    // When a stage matches today, its own state decides the card, whatever the sub-level status
    // is.
    if (todayItem != null) return todayItem.toStatusAction()

    val status = WithdrawStatus.fromValue(sub.taskStatus)

    // 有可签到的 item → 立即领取/补签
    items.firstOrNull { it.isSignable() }?.let { return it.toStatusAction() }

    // 有待领取的 item → 领金币
    val waitingItem = items.firstOrNull { it.isWaitingReceive() }
    // The finished-state branch runs only when there is neither a waiting stage nor a sub-level
    // WAIT_RECEIVE. If either exists, control drops to the claim action below.
    if (waitingItem == null && status != WithdrawStatus.WAIT_RECEIVE) {
        // 有已签到/已到账的 item
        items.lastOrNull { SignState.fromValue(it.signInStatus) in listOf(SignState.SIGNED, SignState.RECEIVED) }
            ?.let { return it.toStatusAction() }

        // sub 级 status（今日无对应 item 时使用）
        if (status in receivedStates) {
            // A blank server description falls back to the enum text, and then to "已完成" if the
            // status is null.
            val desc = sub.taskStatusDesc?.trim()?.takeIf { it.isNotEmpty() }
            return if (desc != null) newStatus(desc) else newStatus(status?.desc ?: "已完成")
        }

        // 兜底
        return items.firstOrNull()?.toStatusAction() ?: newStatus("已签到")
    }

    // waitingItem may be null here when only the sub status is WAIT_RECEIVE; coinRewardOf then
    // looks for a target elsewhere.
    return newStatus("领金币", enabled = true, invokeSignInApi = false, receiveTarget = coinRewardOf(sub, waitingItem))
}

/** 签到卡片状态 → UI 按钮文案和样式 */
private fun SignInCardAction.toButton(isNewUser: Boolean): Pair<String, ActionStyle> {
    // Disabled actions always render grey, using "已签到" when the label is blank.
    if (!isEnabled) return (label.takeIf { it.isNotBlank() } ?: "已签到") to ActionStyle.GreyDone
    // A claimable target gives a filled button even if the action would also call the sign-in API.
    if (receiveTarget?.isReceivable() == true) {
        return (label.takeIf { it.isNotBlank() } ?: "领金币") to ActionStyle.OrangeFill
    }
    // The label is rewritten, keeping only whether it is a make-up sign-in. For example, label
    // "补签" for a new user gives "补签" in OrangeFill, while other labels give "立即领取".
    if (invokeSignInApi) {
        if (isNewUser) {
            return (if (!label.contains("补签")) "立即领取" else "补签") to ActionStyle.OrangeFill
        }
        return (if (!label.contains("补签")) "去签到" else "补签") to ActionStyle.OrangeOutline
    }
    // Reached for enabled actions with no API call and no receivable target, which are shown as
    // done.
    return label to ActionStyle.GreyDone
}

/**
 * Tries the given stage's report id, then the first waiting stage, then findRewardTask. Only after
 * that does it use sub-level ids, and those only while taskStatus is pending.
 */
private fun coinRewardOf(sub: AppTaskSubDto, stage: AppTaskStageDto? = null): WelfareTaskReceiveTarget? {
    stage?.stageReportId?.let { return WelfareTaskReceiveTarget(stageReportId = it.toLong()) }
    // firstNonWaiting returns the first stage in WAIT_RECEIVE.
    sub.firstNonWaiting()?.stageReportId?.let { return WelfareTaskReceiveTarget(stageReportId = it.toLong()) }
    findRewardTask(sub)?.stageReportId?.let { return WelfareTaskReceiveTarget(stageReportId = it.toLong()) }
    // 兜底用 sub 级信息（relationId，或 subTaskId + cycleKey）
    return when (WithdrawStatus.fromValue(sub.taskStatus)) {
        in pendingStates -> sub.relationId?.let { WelfareTaskReceiveTarget(relationId = it.toLong()) }
            ?: sub.cycleKey?.trim()?.takeIf { it.isNotEmpty() }?.takeIf { sub.taskSubId != 0L }?.let {
                // Used only when relationId is null, taskSubId is non-zero and cycleKey is
                // non-blank; otherwise the result is null.
                WelfareTaskReceiveTarget(
                    taskSubId = sub.taskSubId,
                    cycleKey = it,
                )
            }
        else -> null
    }
}

/**
 * Grey for disabled actions, filled orange for a receivable target or a sign-in call, and grey
 * otherwise.
 */
private fun styleOf(enabled: Boolean, invokeSignInApi: Boolean, receiveTarget: WelfareTaskReceiveTarget?): ActionStyle {
    if (!enabled) return ActionStyle.GreyDone
    if (receiveTarget?.isReceivable() == true) return ActionStyle.OrangeFill
    return if (invokeSignInApi) ActionStyle.OrangeFill else ActionStyle.GreyDone
}

private fun AppTaskSubDto.firstNonWaiting(): AppTaskStageDto? =
    tasks().firstOrNull { it.isWaitingReceive() }

/**
 * Builds the popup button text for the check-in section. The caller passes the first signable
 * stage as todayItem.
 */
private fun subtitleText(
    sub: AppTaskSubDto,
    taskStatus: WithdrawStatus?,
    todayItem: AppTaskStageDto?,
    status: SignInCardAction?,
) = when {
    status != null ->
        if (status.invokeSignInApi && status.isEnabled) {
            val items = sub.tasks()
            // Looks up the stage dated today from sub again, rather than using the todayItem
            // parameter.
            val todayItem = findToday(items)
            when {
                todayItem != null ->
                    if (todayItem.canReissue == true) "补签" else "立即签到"
                else -> "立即签到"
            }
        } else if (status.receiveTarget != null) {
            "领金币"
        } else status.label
    // The remaining branches apply only when no status is given.
    taskStatus == WithdrawStatus.WAIT_RECEIVE -> "领金币"
    todayItem?.canReissue == true -> "补签"
    todayItem != null -> "立即签到"
    taskStatus in receivedStates -> "已完成"
    else -> "立即签到"
}

// ── 进度文案 ──

/**
 * 签到卡片进度文案。
 * 若接口返回 subtitle 则优先使用服务端文案，并在需要展示进度且 targetValue>0 时追加 (current/target) 进度指示。
 * 回退兜底：有子项 → 仅进度；阅读类 → 文案 + 进度；其他 → “进度 current/target”。
 */
private fun progressText(sub: AppTaskSubDto, isRead: Boolean, hasChips: Boolean): String {
    // Progress appears only for a positive target. For example, currentValue 2 and targetValue 5
    // give "(2/5)".
    val progressNumbers = if (sub.targetValue > 0) "(${sub.currentValue}/${sub.targetValue})" else null
    val appendProgress = hasChips || isRead

    // 服务端返回 subtitle → 优先使用
    sub.subtitle?.trim()?.takeIf { it.isNotEmpty() }?.let { subtitle ->
        if (subtitle.contains('(') || progressNumbers == null || !appendProgress) return subtitle
        return "$subtitle $progressNumbers"
    }

    // 兜底：动态文案
    if (hasChips) return progressNumbers ?: ""
    if (isRead && progressNumbers != null) {
        val base = if (FlowType.fromValue(sub.userAction) == FlowType.READ) {
            "观看漫画，得丰厚现金奖励"
        } else {
            sub.title?.trim() ?: ""
        }
        return if (base.isNotEmpty()) "$base $progressNumbers" else progressNumbers
    }
    // Without chips or the read flag, the numbers are shown without brackets after "进度".
    if (progressNumbers != null) return "进度 ${sub.currentValue}/${sub.targetValue}"
    return ""
}

// ── Day Status ──

private fun AppTaskStageDto.toDayStatus(): SignInDay {
    val coins = rewardCoin ?: 0

    // canSignIn/canReissue 优先级高于 signInStatus
    val enum = if (canSignIn == true || canReissue == true) {
        SignInItemState.Current
    } else when (SignState.fromValue(signInStatus)) {
        SignState.SIGNED, SignState.RECEIVED -> SignInItemState.Signed
        // A day waiting for its reward also counts as current.
        SignState.CAN_SIGN, SignState.WAIT_RECEIVE, SignState.REISSUABLE -> SignInItemState.Current
        SignState.EXPIRED -> SignInItemState.Expired
        // An unknown or missing status is drawn as a future day.
        SignState.FUTURE, null -> SignInItemState.Future
    }
    return SignInDay(coins, enum)
}

/** 签到 item → 签到日卡片子项 */
private fun AppTaskStageDto.toSignInDayItem(apiType: Int): WelfareSignInDayItem {
    // The chip state supplies the API flag and receive target, while the visual day state comes
    // from toDayStatus.
    val status = buildItemState(this, apiType)
    return WelfareSignInDayItem(
        coins = rewardCoin ?: 0,
        state = toDayStatus().state,
        invokeSignInApi = status.invokeSignInApi,
        signInType = if (status.invokeSignInApi) apiType else SignInType.DAILY.value,
        receiveTarget = status.receiveTarget,
    )
}

/** 签到 item → 子项状态（按钮文案、是否调用签到接口、领取目标） */
private fun buildItemState(item: AppTaskStageDto, apiType: Int): WelfareSubTaskChip {
    val coins = item.rewardCoin
    val desc = item.signInStatusDesc?.trim()?.takeIf { it.isNotEmpty() }?.normalizeLabel()
    // A claim target exists only in WAIT_RECEIVE and only when the stage has a stageReportId.
    val receiveTarget =
        if (SignState.fromValue(item.signInStatus) == SignState.WAIT_RECEIVE) item.rewardFor() else null
    // Claimable days take priority over a pending claim and always call the sign-in API with the
    // group's type.
    if (item.isClaimable()) {
        val label = when {
            item.canReissue == true -> desc ?: "补签"
            apiType == SignInType.NEW_USER.value -> desc ?: "立即领取"
            else -> desc ?: "去签到"
        }
        return WelfareSubTaskChip(label, coins, ChipState.Active, invokeSignInApi = true, signInType = apiType)
    }
    if (receiveTarget != null) {
        return WelfareSubTaskChip(desc ?: "领取", coins, ChipState.Active, receiveTarget = receiveTarget)
    }
    // CAN_SIGN and REISSUABLE are already caught by isClaimable, so the else branch only sees
    // WAIT_RECEIVE stages without a report id.
    return when (SignState.fromValue(item.signInStatus)) {
        SignState.SIGNED, SignState.RECEIVED ->
            WelfareSubTaskChip(desc ?: "已领取", coins, ChipState.Claimed)
        SignState.EXPIRED ->
            WelfareSubTaskChip(desc ?: "已过期", coins, ChipState.Claimed)
        // Future and unknown days get a blank label, ignoring any server description.
        SignState.FUTURE, null ->
            WelfareSubTaskChip("", coins, ChipState.Future)
        else ->
            WelfareSubTaskChip(desc ?: "", coins, ChipState.Future)
    }
}

/** 7 日签到卡片构建器。 */
private fun buildSignInCard(subTasks: List<AppTaskSubDto>): WelfareSignInSection? {
    // Only the first sub-task feeds the check-in section; buildSection turns the remaining ones
    // into rows.
    val card = subTasks.firstOrNull() ?: return null
    val items = card.tasks()
    val days = items.map { it.toDayStatus() }
    // At least 1, so the day count in the text is never zero.
    val total = items.size.coerceAtLeast(1)
    // The headline reward is the last stage's coins, e.g. 7 stages with 100 on the last give
    // "第7日必得100金币".
    val reward = items.lastOrNull()?.rewardCoin ?: card.rewardCoin ?: 0
    val desc = card.subtitle?.trim()?.takeIf { it.isNotEmpty() }
        ?: if (reward > 0 && total > 0) "第${total}日必得${reward}金币" else ""

    val status = WithdrawStatus.fromValue(card.taskStatus)
    // Passed to subtitleText as its todayItem argument, which that function uses only when no
    // status is given.
    val canSignToday = items.firstOrNull { it.isSignable() }
    // Drives the section's button text, enablement, style and claim target; buildSignedCard
    // computes the same status again for the list row.
    val todayButton = resolveStatus(card)
    val todayCard = buildSignedCard(
        card,
        label = "今日签到",
        items = items,
        totalDays = total,
        apiType = SignInType.DAILY.value,
    )
    return WelfareSignInSection(
        title = card.title?.trim()?.ifEmpty { "签到领金币" } ?: "签到领金币",
        subtitle = desc,
        actionLabel = todayButton.label,
        actionEnabled = todayButton.isEnabled,
        days = days.ifEmpty { listOf(SignInDay(card.rewardCoin ?: 0, SignInItemState.Current)) },
        popupActionLabel = subtitleText(card, status, canSignToday, todayButton),
        listRow = todayCard,
        invokeSignInApi = todayButton.invokeSignInApi,
        signInType = SignInType.DAILY.value,
        actionStyle = todayButton.actionStyle,
        receiveTarget = todayButton.receiveTarget,
    )
}

/** 签到分组中除首个以外的签到任务行。 */
private fun buildSignCard(sub: AppTaskSubDto, apiType: Int): WelfareDailyTaskRow {
    // An empty stage list still yields a total of 1.
    val items = sub.tasks()
    val total = items.size.coerceAtLeast(1)
    return buildSignedCard(
        sub,
        label = sub.title?.trim()?.ifEmpty { "签到任务" } ?: "签到任务",
        items = items,
        totalDays = total,
        apiType = apiTypeOf(apiType),
    )
}

/** 构建签到类任务行。 */
private fun buildSignedCard(
    sub: AppTaskSubDto,
    label: String,
    items: List<AppTaskStageDto>,
    totalDays: Int,
    apiType: Int,
): WelfareDailyTaskRow {
    // Counts days whose state is Signed, for the fallback description.
    val signedCount = items.count { it.toDayStatus().state == SignInItemState.Signed }
    val todayBtn = resolveStatus(sub)
    // The new-user text variant is chosen from the API type rather than the group.
    val (label2, style) = todayBtn.toButton(apiType == SignInType.NEW_USER.value)
    return WelfareDailyTaskRow(
        title = label,
        description = sub.subtitle?.trim()?.takeIf { it.isNotEmpty() }
            ?: "已连续签到$signedCount/${totalDays.coerceAtLeast(1)}天",
        coins = sub.rewardCoin ?: 0,
        actionText = label2,
        actionStyle = style,
        kind = WelfareTaskKind.SignIn,
        signDays = items.map { it.toSignInDayItem(apiType) },
        invokeSignInApi = todayBtn.invokeSignInApi && todayBtn.isEnabled && style != ActionStyle.GreyDone,
        apiType = apiType,
        receiveTarget = if (style == ActionStyle.OrangeFill) todayBtn.receiveTarget else null,
        progress = sub.toProgressInfo(),
    )
}

/** AppTaskStageDto → SubTaskItem 状态映射 */
private fun AppTaskStageDto.toTaskItem(): WelfareSubTaskChip {
    val coins = rewardCoin
    val itemStatus = ItemStatus.fromValue(completeStatus)
    // A blank completion description falls back to the enum text, or to an empty string when the
    // status is unknown.
    val desc = completeStatusDesc?.trim()?.takeIf { it.isNotEmpty() }
        ?: itemStatus?.desc.orEmpty()
    val label = desc.normalizeLabel()

    // Only WAIT_RECEIVE and FINISHED items carry a receive target, and only when rewardFor finds a
    // report id.
    return when (itemStatus) {
        ItemStatus.RECEIVED ->
            WelfareSubTaskChip(label.ifEmpty { "已领取" }, coins, ChipState.Claimed)
        ItemStatus.WAIT_RECEIVE, ItemStatus.FINISHED ->
            WelfareSubTaskChip(label.ifEmpty { "领取" }, coins, ChipState.Active, receiveTarget = rewardFor())
        ItemStatus.PROCESSING ->
            WelfareSubTaskChip(label.ifEmpty { "进行中" }, coins, ChipState.Active)
        else ->
            WelfareSubTaskChip("", coins, ChipState.Future)
    }
}

/** “待领取” 统一为 “领取”，其他原样返回。 */
private fun String.normalizeLabel() = if (trim() == "待领取") "领取" else this

/** 进度导航元数据（跳转） */
private fun AppTaskSubDto.toProgressInfo(): WelfareTaskJump =
    WelfareTaskJump(
        jumpType = jumpType,
        jumpValue = jumpValue?.trim()?.takeIf { it.isNotEmpty() },
        userAction = userAction,
        actionType = actionType,
        relationId = relationId,
    )

/**
 * Null when the stage has no report id, in which case the chip or button cannot claim.
 */
private fun AppTaskStageDto.rewardFor(): WelfareTaskReceiveTarget? =
    stageReportId?.let { WelfareTaskReceiveTarget(stageReportId = it.toLong()) }

/**
 * Flags take precedence over signInStatus: canReissue before canSignIn, then a waiting reward,
 * then the enum mapping.
 */
private fun AppTaskStageDto.toStatusAction(): SignInCardAction {
    val desc = signInStatusDesc?.trim()?.takeIf { it.isNotEmpty() }
    if (canReissue == true) {
        return newStatus("补签", invokeSignInApi = true, enabled = true)
    }
    if (canSignIn == true) {
        return newStatus("立即领取", invokeSignInApi = true, enabled = true)
    }
    if (isWaitingReceive()) {
        return newStatus("领金币", invokeSignInApi = false, enabled = true, receiveTarget = rewardFor())
    }
    return when (SignState.fromValue(signInStatus)) {
        SignState.CAN_SIGN -> newStatus("立即领取", invokeSignInApi = true, enabled = true)
        SignState.SIGNED -> newStatus(desc ?: "已签到", invokeSignInApi = false, enabled = false)
        SignState.RECEIVED -> newStatus("已签到", invokeSignInApi = false, enabled = false)
        SignState.WAIT_RECEIVE -> newStatus("领金币", invokeSignInApi = false, enabled = true, receiveTarget = rewardFor())
        SignState.EXPIRED -> newStatus(desc ?: "已过期", invokeSignInApi = false, enabled = false)
        SignState.FUTURE -> newStatus(desc ?: "未到时间", invokeSignInApi = false, enabled = false)
        SignState.REISSUABLE -> newStatus("补签", invokeSignInApi = true, enabled = true)
        // An unknown status shows "立즉领取" but is disabled and makes no call, so styleOf draws it
        // grey.
        null -> newStatus("立即领取", invokeSignInApi = false, enabled = false)
    }
}

/**
 * The style is always derived through styleOf, so it stays consistent with the enabled flag, the
 * API flag and the target.
 */
private fun newStatus(
    label: String,
    invokeSignInApi: Boolean = false,
    enabled: Boolean = false,
    receiveTarget: WelfareTaskReceiveTarget? = null,
): SignInCardAction = SignInCardAction(
    label = label,
    invokeSignInApi = invokeSignInApi,
    isEnabled = enabled,
    receiveTarget = receiveTarget,
    actionStyle = styleOf(enabled, invokeSignInApi, receiveTarget),
)

/**
 * Returns null for an empty list, keeps only the first seven days of longer lists, and pads
 * shorter ones with Future days. For example, five days ending at 30 coins gain two Future days of
 * 30.
 */
fun List<SignInDay>.padToWeek(): List<SignInDay>? {
    if (isEmpty()) return null
    if (size >= 7) return take(7)
    val fill = last().coins
    return this + List(7 - size) { SignInDay(fill, SignInItemState.Future) }
}

/** 任务列表 → 福利中心页面数据（不含提现分组） */
fun AppTaskListDto.buildPage() = WelfareCenterData(
    coinBalance = wallet?.coinBalance ?: 0L,
    cashBalance = wallet?.cashBalance ?: 0.0,
    sections = taskGroups
        .filter { it.taskType != TaskGroupType.WITHDRAW.value }
        .flatMap { buildSection(it) },
)

/**
 * Groups other than sign-in become a single task-group section; the sign-in group can yield a
 * check-in section plus a row section.
 */
private fun buildSection(group: AppTaskGroupDto): List<WelfareSection> {
    val actionType = group.taskType
    if (actionType != TaskGroupType.SIGN_IN.value) {
        val rows = group.subTasks.map { buildTaskCard(it, group.taskType) }
        // A group with no sub-tasks adds nothing to the page.
        if (rows.isEmpty()) return emptyList()
        return listOf(WelfareSection.TaskGroup(WelfareTaskGroupSection(
            title = group.titleOf(),
            rows = rows,
        )))
    }
    val subTasks = group.subTasks
    if (subTasks.isEmpty()) return emptyList()
    val result = mutableListOf<WelfareSection>()
    val jump = buildSignInCard(subTasks)
    if (jump != null) result += WelfareSection.Jump(jump)
    // The first sub-task is already shown in the check-in section, so only the rest become rows.
    val rows = subTasks.drop(1).map {
        buildSignCard(it, actionType)
    }
    if (rows.isNotEmpty()) result += WelfareSection.TaskGroup(WelfareTaskGroupSection(
        title = group.titleOf(),
        rows = rows,
    ))
    return result
}

/**
 * Uses the trimmed group title, then the enum text for the group type, then "任务".
 */
private fun AppTaskGroupDto.titleOf() = title?.trim()?.takeIf { it.isNotEmpty() }
    ?: TaskGroupType.fromValue(taskType)?.desc
    ?: "任务"
