/*
 * Turns task-list and wallet DTOs into withdraw tier options and header text, and picks which tier
 * is selected. Each sub-task of a WITHDRAW group becomes one tier. Its action comes from its
 * status: ready to withdraw, done, the first pending stage by stageOrder, or else a default built
 * from stage names. The derived flags isEnabled, isReceiveActive and isJumpable decide what a
 * tier's button does. selectTierIndex keeps the user's choice across refreshes by matching rule,
 * relation, then sub-task id before falling back to an enabled tier.
 */
package app.welfare

import app.task.AppTaskListDto
import app.task.AppTaskStageDto
import app.task.AppTaskSubDto
import app.task.AppTaskWalletDto
import java.util.Locale

private val doneStatuses = setOf(
    WithdrawStatus.FINISHED,
    WithdrawStatus.RECEIVED,
    WithdrawStatus.MISSED,
)

private val pendingStatuses = setOf(
    ItemStatus.UNFINISHED,
    ItemStatus.PROCESSING,
)

/**
 * Negative coin and cash balances are shown and stored as zero, and the hint always begins with
 * the fixed exchange notice from prefixCashHint.
 */
fun AppTaskWalletDto.toTierInfo(): WithdrawHeaderUi {
    return WithdrawHeaderUi(
        coinBalanceText = formatLong(coinBalance),
        cashBalanceText = formatMoneyFixed(cashBalance),
        cashBalance = cashBalance.coerceAtLeast(0.0),
        exchangeRateHintText = prefixCashHint(exchangeRateDesc),
    )
}

/**
 * Groups of other task types are dropped, and tiers keep the server's order: group order first,
 * then sub-task order.
 */
fun AppTaskListDto.flattenTiers(): List<WithdrawTierOption> {
    return taskGroups.filter { it.taskType == TaskGroupType.WITHDRAW.value }.flatMap { group ->
        group.subTasks.map { subTask -> subTask.toTier() }
    }
}

private fun AppTaskSubDto.toTier(): WithdrawTierOption {
    // If withdrawAmount is missing or not positive, the amount falls back to the first number in
    // the title.
    val amount = resolveAmount()
    val action = buildAction()
    // A blank tag becomes a null badge, and a taskSubId of 0 is treated as absent. signInType
    // comes from the action only when the sign-in API is invoked; otherwise it is pinned to
    // NEW_USER.
    return WithdrawTierOption(
        amountText = formatMoney(amount),
        withdrawAmount = amount,
        subtitle = action.stageName,
        badge = tag?.trim()?.takeUnless { it.isEmpty() },
        title = title?.trim().orEmpty(),
        withdrawRuleId = withdrawRuleId,
        relationId = relationId,
        taskSubId = taskSubId?.takeUnless { it == 0L },
        taskStatus = taskStatus,
        actionLabel = action.label,
        actionStyle = action.style,
        jump = action.jump,
        receiveTarget = action.receiveTarget,
        invokeSignInApi = action.invokeSignInApi,
        signInType = if (action.invokeSignInApi) {
            action.signInType
        } else {
            SignInType.NEW_USER.value
        },
        isWithdrawReady = action.isWithdrawReady,
    )
}

/**
 * The order of checks matters. WAIT_RECEIVE wins first, then the finished, received and missed
 * statuses, then the first pending stage, and only then the default action. Only the WAIT_RECEIVE
 * branch sets isWithdrawReady.
 */
private fun AppTaskSubDto.buildAction(): WithdrawTierAction {
    val status = WithdrawStatus.from(taskStatus)
    if (status == WithdrawStatus.WAIT_RECEIVE) {
        return WithdrawTierAction(
            label = "立即提现",
            style = ActionStyle.OrangeFill,
            jump = buildDefaultJump(),
            isWithdrawReady = true,
        )
    }
    if (status in doneStatuses) {
        // Done tiers show the server's status text, or the enum's desc if that text is blank. The
        // GreyDone style is what makes isEnabled false.
        return WithdrawTierAction(
            label = taskStatusDesc?.trim().orEmpty().ifEmpty { status?.desc.orEmpty() },
            style = ActionStyle.GreyDone,
            jump = buildDefaultJump(),
        )
    }
    // A stage is pending when its completeStatus maps to UNFINISHED or PROCESSING.
    val pending = findPendingItem()
    if (pending != null) {
        return buildItemAction(pending)
    }
    return buildDefaultAction()
}

private fun AppTaskSubDto.buildDefaultAction(): WithdrawTierAction {
    // Only the label gets the fallback text, so stageName stays null when no stage has a name.
    return WithdrawTierAction(
        label = pickLabel() ?: "去完成",
        style = ActionStyle.OrangeOutline,
        stageName = pickLabel(),
        jump = buildDefaultJump(),
        invokeSignInApi = ActionType.fromValue(userAction) == ActionType.SIGN_IN,
        signInType = SignInType.NEW_USER.value,
    )
}

private fun AppTaskSubDto.buildItemAction(stage: AppTaskStageDto): WithdrawTierAction {
    // Sign-in is requested if the stage's action is SIGN_IN or the server marks the stage as
    // signable or reissuable. Jump fields fall back to the parent sub-task.
    return WithdrawTierAction(
        label = itemLabel(stage) ?: "去完成",
        style = ActionStyle.OrangeOutline,
        stageName = itemLabel(stage),
        jump = stage.buildJump(this),
        invokeSignInApi = ActionType.fromValue(stage.userAction) == ActionType.SIGN_IN ||
            stage.canSignIn == true ||
            stage.canReissue == true,
        signInType = SignInType.NEW_USER.value,
    )
}

/**
 * Prefers the pending stage's label. Otherwise it takes the first named stage in stageOrder, even
 * a finished one, or returns null when no stage has a name.
 */
private fun AppTaskSubDto.pickLabel(): String? {
    val pending = findPendingItem()
    if (pending != null) {
        val pendingLabel = itemLabel(pending)
        if (!pendingLabel.isNullOrBlank()) return pendingLabel
    }
    return stages.orEmpty()
        .sortedBy { it.stageOrder }
        .mapNotNull { itemLabel(it) }
        .firstOrNull()
}

private fun AppTaskSubDto.findPendingItem(): AppTaskStageDto? {
    // sortedBy is stable, so stages with equal stageOrder keep their list order.
    return stages.orEmpty()
        .sortedBy { it.stageOrder }
        .firstOrNull { pendingStatuses.contains(ItemStatus.from(it.completeStatus)) }
}

private fun itemLabel(item: AppTaskStageDto): String? {
    val name = item.stageName?.trim().takeUnless { it.isNullOrEmpty() } ?: return null
    // Example: stageName " Watch " with target 5 and current 2 gives "Watch (2/5)". A target of 0
    // gives just "Watch".
    return formatProgress(item.targetValue, item.currentValue)?.let { "$name $it" } ?: name
}

/**
 * Current is not clamped, so current 7 of target 5 prints "(7/5)".
 */
private fun formatProgress(target: Int, current: Int): String? {
    if (target <= 0) return null
    return "($current/$target)"
}

/**
 * Each field falls back to the parent sub-task when the stage's value is null, or blank in the
 * case of jumpValue. relationId always comes from the parent.
 */
private fun AppTaskStageDto.buildJump(parent: AppTaskSubDto): WelfareTaskJump {
    return WelfareTaskJump(
        jumpType = jumpType ?: parent.jumpType,
        jumpValue = jumpValue?.trim().takeUnless { it.isNullOrEmpty() }
            ?: parent.jumpValue?.trim().takeUnless { it.isNullOrEmpty() },
        userAction = userAction ?: parent.userAction,
        actionType = actionType ?: parent.actionType,
        relationId = parent.relationId,
    )
}

private fun AppTaskSubDto.buildDefaultJump(): WelfareTaskJump {
    return WelfareTaskJump(
        jumpType = jumpType,
        jumpValue = jumpValue?.trim().takeUnless { it.isNullOrEmpty() },
        userAction = userAction,
        actionType = actionType,
        relationId = relationId,
    )
}

private fun AppTaskSubDto.resolveAmount(): Double {
    val amount = withdrawAmount
    // Example: withdrawAmount null and title "Withdraw 0.3" gives 0.3. A title with no digits
    // gives 0.0.
    if (amount != null && amount > 0) return amount
    return parseAmount(title) ?: 0.0
}

private fun parseAmount(text: String?): Double? {
    // Only the first run of digits counts, and a minus sign is not part of the pattern, so "-5"
    // parses as 5.
    return Regex("""(\d+(?:\.\d+)?)""")
        .find(text?.trim().orEmpty())
        ?.groupValues
        ?.getOrNull(1)
        ?.toDoubleOrNull()
}

private fun formatMoney(value: Double): String {
    // Examples: 3.0 gives "3", 0.30 gives "0.3", 1.25 gives "1.25", and -2 gives "0". The trimming
    // branch only sees a zero in the hundredths place after a non-zero tenth.
    val text = String.format(Locale.US, "%.2f", value.coerceAtLeast(0.0))
    return when {
        text.endsWith(".00") -> text.dropLast(3)
        text.endsWith("0") -> text.trimEnd('0').trimEnd('.')
        else -> text
    }
}

private fun formatMoneyFixed(value: Double): String {
    // Keeps two decimals unless both are zero: 1.5 gives "1.50" and 2.0 gives "2".
    val text = String.format(Locale.US, "%.2f", value.coerceAtLeast(0.0))
    return if (text.endsWith(".00")) text.dropLast(3) else text
}

private fun formatLong(value: Long): String = value.coerceAtLeast(0L).toString()

fun prefixCashHint(value: String?): String {
    // A null or blank description yields only the fixed notice; otherwise the description is
    // appended after a full-width comma.
    val text = value?.trim().orEmpty()
    if (text.isEmpty()) return "金币次日凌晨自动兑换为现金"
    return "金币次日凌晨自动兑换为现金，$text"
}

fun isAmountReached(balance: Double, withdrawAmount: Double): Boolean {
    // A non-positive withdraw amount always counts as reached.
    if (withdrawAmount <= 0.0) return true
    // Small tolerance for floating-point rounding.
    return balance + 0.000001 >= withdrawAmount
}

fun List<WithdrawTierOption>.findFirstEnabledIndex(): Int {
    // Returns 0 when no tier is enabled, including for an empty list.
    return indexOfFirst { it.isEnabled }.takeIf { it >= 0 } ?: 0
}

/**
 * Prefers an enabled tier that is ready to withdraw, then any enabled tier, then index 0.
 */
fun findActiveIndex(tiers: List<WithdrawTierOption>): Int {
    if (tiers.isEmpty()) return 0
    val pending = tiers.indexOfFirst { it.isWithdrawReady && it.isEnabled }
    if (pending >= 0) return pending
    val wallet = tiers.indexOfFirst { it.isEnabled }
    if (wallet >= 0) return wallet
    return 0
}

fun List<WithdrawTierOption>.indexOfTarget(target: WithdrawTierOption): Int {
    // Matches by withdrawRuleId, then relationId, then taskSubId, each only when the target's id
    // is positive. Returns -1 when none match.
    val ruleMatch = target.withdrawRuleId?.takeIf { it > 0 }?.let { ruleId ->
        indexOfFirst { it.withdrawRuleId == ruleId }
    } ?: -1
    if (ruleMatch >= 0) return ruleMatch
    val relationMatch = target.relationId?.takeIf { it > 0 }?.let { relation ->
        indexOfFirst { it.relationId == relation }
    } ?: -1
    if (relationMatch >= 0) return relationMatch
    return target.taskSubId?.takeIf { it > 0 }?.let { subId ->
        indexOfFirst { it.taskSubId == subId }
    } ?: -1
}

val WithdrawTierOption.isEnabled: Boolean
    get() = actionStyle != ActionStyle.GreyDone

/**
 * Requires a receivable target, the OrangeFill style, and a tier that is not ready to withdraw.
 */
val WithdrawTierOption.isReceiveActive: Boolean
    get() = receiveTarget?.isReceivable() == true &&
        actionStyle == ActionStyle.OrangeFill &&
        !isWithdrawReady

/**
 * A jump is offered only when sign-in, receive and withdraw do not apply, and the jump has a
 * target or at least a type.
 */
val WithdrawTierOption.isJumpable: Boolean
    get() = actionStyle != ActionStyle.GreyDone &&
        !invokeSignInApi &&
        !isReceiveActive &&
        !isWithdrawReady &&
        (jump.hasTarget() || jump.jumpType != null)

fun WithdrawTierOption.isActionable(): Boolean {
    // The last clause makes any enabled tier with a non-blank label actionable, even without a
    // jump target.
    return isWithdrawReady ||
        invokeSignInApi ||
        isReceiveActive ||
        isJumpable ||
        (actionStyle != ActionStyle.GreyDone && actionLabel.isNotBlank())
}

fun selectTierIndex(
    tiers: List<WithdrawTierOption>,
    previousTiers: List<WithdrawTierOption>,
    previousSelectedIndex: Int,
): Int {
    // Returns 0 for an empty list, so callers must check the list before indexing.
    if (tiers.isEmpty()) return 0
    // When the previous selection exists, it is found again by id in the new list. If it is
    // missing or now done, the first enabled tier is used.
    val previous = previousTiers.getOrNull(previousSelectedIndex)
    if (previous != null) {
        val mapped = tiers.indexOfTarget(previous)
        return if (mapped >= 0 && tiers[mapped].isEnabled) {
            mapped
        } else {
            tiers.findFirstEnabledIndex()
        }
    }
    // An empty previous list is treated as a first load, so the ready tier or the first enabled
    // tier is chosen.
    if (previousTiers.isEmpty()) return findActiveIndex(tiers)
    // This path runs when the old index lies outside the old list. Example: index 5 with three new
    // tiers is clamped to 2, and kept only if that tier is enabled.
    val bounded = previousSelectedIndex.coerceIn(0, tiers.lastIndex)
    return if (tiers[bounded].isEnabled) {
        bounded
    } else {
        tiers.findFirstEnabledIndex()
    }
}
