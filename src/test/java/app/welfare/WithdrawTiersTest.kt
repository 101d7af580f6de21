/*
 * Robolectric tests for the withdraw page helpers: flattenTiers turns the WITHDRAW group of a task
 * list into tiers, selectTierIndex keeps the chosen tier across a rebuilt list, isAmountReached
 * compares a balance with a tier amount, and toTierInfo formats the wallet header. The shared
 * taskList has a sign-in group, which flattenTiers is expected to skip, and three withdraw
 * sub-tasks in ready, pending and received states, so each state's label, style and enabled flag
 * can be checked from one list.
 */
package app.welfare

import app.task.AppTaskGroupDto
import app.task.AppTaskListDto
import app.task.AppTaskStageDto
import app.task.AppTaskSubDto
import app.task.AppTaskWalletDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WithdrawTiersTest {
    private val taskList = AppTaskListDto(
        taskGroups = listOf(
            AppTaskGroupDto(taskType = TaskGroupType.SIGN_IN.value, subTasks = listOf(AppTaskSubDto(taskSubId = 1, title = "连续签到7天"))),
            AppTaskGroupDto(
                taskType = TaskGroupType.WITHDRAW.value,
                subTasks = listOf(
                    AppTaskSubDto(taskSubId = 11, withdrawAmount = 0.3, taskStatus = WithdrawStatus.WAIT_RECEIVE.value, tag = "新人特权"),
                    AppTaskSubDto(
                        taskSubId = 12, title = "提现2元", taskStatus = WithdrawStatus.UNFINISHED.value,
                        stages = listOf(
                            AppTaskStageDto(stageOrder = 2, stageName = "连续签到7天", targetValue = 7, currentValue = 3, completeStatus = WithdrawStatus.UNFINISHED.value),
                            AppTaskStageDto(stageOrder = 1, stageName = "看1个小视频", targetValue = 1, completeStatus = WithdrawStatus.PROCESSING.value, userAction = ActionType.AD.value),
                        ),
                    ),
                    AppTaskSubDto(taskSubId = 13, withdrawAmount = 12.5, taskStatus = WithdrawStatus.RECEIVED.value),
                ),
            ),
        ),
    )

    @Test
    fun withdrawGroupBecomesTiersWithTheirNextStep() {
        // Amounts show with no trailing zeros; the middle sub-task sets no withdrawAmount, yet its
        // tier is expected to read 2.
        val tiers = taskList.flattenTiers()
        assertEquals(listOf("0.3", "2", "12.5"), tiers.map { it.amountText })

        val ready = tiers[0]
        // WAIT_RECEIVE makes the tier ready and enabled, and its tag becomes the badge.
        assertTrue(ready.isWithdrawReady && ready.isEnabled)
        assertEquals("立即提现", ready.actionLabel)
        assertEquals("新人特权", ready.badge)

        // The earliest pending stage by stageOrder is the one to do next.
        val pending = tiers[1]
        // The label is the stage name with (current/target); this stage sets no currentValue, so
        // it reads 0/1.
        assertEquals("看1个小视频 (0/1)", pending.actionLabel)
        assertEquals(ActionStyle.OrangeOutline, pending.actionStyle)
        // The jump carries the chosen stage's userAction, so the button leads to the AD action.
        assertEquals(ActionType.AD.value, pending.jump.userAction)
        assertTrue(pending.isJumpable)

        val done = tiers[2]
        // A RECEIVED tier is labelled as claimed and disabled.
        assertEquals("已领取", done.actionLabel)
        assertFalse(done.isEnabled)
    }

    @Test
    fun selectionFollowsTheSameTierOrFallsBackToAnEnabledOne() {
        val tiers = taskList.flattenTiers()
        // No previous list: the tier ready to withdraw wins.
        assertEquals(0, selectTierIndex(tiers, emptyList(), 0))
        // The previously selected tier moved from index 0 to 1.
        assertEquals(1, selectTierIndex(tiers, listOf(tiers[1]), 0))
        // A previous selection that is now finished falls back to the first enabled tier.
        assertEquals(0, selectTierIndex(tiers, listOf(tiers[2]), 0))
    }

    @Test
    fun balanceMustReachTheTierAmount() {
        // 0.29 falls short; 0.1 + 0.2 is a double just above 0.3 and counts as reached; equal
        // zeros also count, so equality is enough.
        assertFalse(isAmountReached(0.29, 0.3))
        assertTrue(isAmountReached(0.1 + 0.2, 0.3))
        assertTrue(isAmountReached(0.0, 0.0))
    }

    @Test
    fun walletHeaderShowsWholeCashWithoutDecimalsAndPrefixesTheRateHint() {
        // Coins print as given, a whole cash balance drops its decimals, and the trimmed rate text
        // is joined to the fixed hint with a comma.
        val header = AppTaskWalletDto(coinBalance = 63360, cashBalance = 12.0, exchangeRateDesc = " 汇率约33000:1 ").toTierInfo()
        assertEquals("63360", header.coinBalanceText)
        assertEquals("12", header.cashBalanceText)
        assertEquals("金币次日凌晨自动兑换为现金，汇率约33000:1", header.exchangeRateHintText)
        // A fractional balance keeps two decimals, and with no rate text the hint stands alone
        // without the comma.
        assertEquals("0.20", AppTaskWalletDto(cashBalance = 0.2).toTierInfo().cashBalanceText)
        assertEquals("金币次日凌晨自动兑换为现金", AppTaskWalletDto().toTierInfo().exchangeRateHintText)
    }
}
