/*
 * Robolectric tests for buildPage, which maps a task-list DTO to the welfare page: a sign-in group
 * becomes a Jump section holding the seven-day grid and its button, other groups become TaskGroup
 * sections of rows, and a withdraw group yields no section. The helpers build stage dates relative
 * to today and wrap stages into a one-group page, so results do not depend on the run date. Each
 * test then checks the labels, styles, enabled flags and receive targets derived from the stage
 * and task statuses, plus padToWeek on its own.
 */
package app.welfare

import app.task.AppTaskGroupDto
import app.task.AppTaskListDto
import app.task.AppTaskStageDto
import app.task.AppTaskSubDto
import app.ui.dialog.SignInDay
import app.ui.dialog.SignInItemState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class CheckInMapperTest {
    /**
     * ISO yyyy-MM-dd text from LocalDate.toString, shifted by whole days; offset 0 is the stage
     * dated today.
     */
    private fun day(offset: Long) = LocalDate.now().plusDays(offset).toString()

    /**
     * Puts the given stages under a single sign-in group with one sub-task and maps it, so each
     * test varies only the stages.
     */
    private fun signInPage(vararg stages: AppTaskStageDto) = AppTaskListDto(
        taskGroups = listOf(
            AppTaskGroupDto(
                taskType = TaskGroupType.SIGN_IN.value,
                subTasks = listOf(AppTaskSubDto(taskSubId = 1, title = "签到领金币", stages = stages.toList())),
            ),
        ),
    ).buildPage()

    @Test
    fun sevenDayGridMarksSignedTodayAndFutureDays() {
        val page = signInPage(
            AppTaskStageDto(signDate = day(-2), signInStatus = SignState.SIGNED.value, rewardCoin = 10),
            AppTaskStageDto(signDate = day(-1), signInStatus = SignState.SIGNED.value, rewardCoin = 20),
            AppTaskStageDto(signDate = day(0), signInStatus = SignState.CAN_SIGN.value, canSignIn = true, rewardCoin = 30),
            AppTaskStageDto(signDate = day(1), signInStatus = SignState.FUTURE.value, rewardCoin = 40),
            AppTaskStageDto(signDate = day(2), signInStatus = SignState.FUTURE.value, rewardCoin = 50),
            AppTaskStageDto(signDate = day(3), signInStatus = SignState.FUTURE.value, rewardCoin = 60),
            AppTaskStageDto(signDate = day(4), signInStatus = SignState.FUTURE.value, rewardCoin = 100),
        )
        // single() fails unless exactly one section came out, and the cast fails unless the
        // sign-in group became a Jump section.
        val section = (page.sections.single() as WelfareSection.Jump).signInSection
        // The same object, not an equal copy, is expected as firstSectionItem.
        assertSame(section, page.firstSectionItem)
        // States follow each stage in order: two SIGNED days, today's CAN_SIGN stage as Current,
        // and four FUTURE days.
        assertEquals(
            listOf(SignInItemState.Signed, SignInItemState.Signed, SignInItemState.Current) +
                List(4) { SignInItemState.Future },
            section.days.map { it.state },
        )
        // The subtitle names the seventh stage's reward, 100, not today's 30 or a sum.
        assertEquals("第7日必得100金币", section.subtitle)
        assertEquals("立即领取", section.actionLabel)
        assertEquals("立即签到", section.popupActionLabel)
        // Today can still be signed, so the button calls the sign-in API, is enabled and uses the
        // orange fill.
        assertTrue(section.invokeSignInApi && section.actionEnabled)
        assertEquals(ActionStyle.OrangeFill, section.actionStyle)
        assertEquals(SignInType.DAILY.value, section.signInType)
        // Only the two SIGNED stages count, giving 2 of 7; today's signable stage is not counted
        // yet.
        assertEquals("已连续签到2/7天", section.listRow?.description)
    }

    @Test
    fun stageDatedTodayDecidesTheButtonOverAnEarlierReissue() {
        // Yesterday can be reissued, but today's stage is already signed, so the button follows
        // today: disabled, grey and calling no API.
        val section = (signInPage(
            AppTaskStageDto(signDate = day(-1), signInStatus = SignState.REISSUABLE.value, canReissue = true),
            AppTaskStageDto(signDate = day(0), signInStatus = SignState.SIGNED.value),
        ).sections.single() as WelfareSection.Jump).signInSection
        assertEquals("已签到", section.actionLabel)
        assertFalse(section.actionEnabled)
        assertFalse(section.invokeSignInApi)
        assertEquals(ActionStyle.GreyDone, section.actionStyle)
    }

    @Test
    fun waitingStageTurnsTheButtonIntoAClaimOfItsReport() {
        // No stage here has a signDate; the WAIT_RECEIVE stage turns the button into a claim of
        // report 77 rather than a sign-in.
        val section = (signInPage(
            AppTaskStageDto(signInStatus = SignState.SIGNED.value),
            AppTaskStageDto(signInStatus = SignState.WAIT_RECEIVE.value, stageReportId = 77),
        ).sections.single() as WelfareSection.Jump).signInSection
        assertEquals("领金币", section.actionLabel)
        assertEquals(ActionStyle.OrangeFill, section.actionStyle)
        assertFalse(section.invokeSignInApi)
        assertEquals(WelfareTaskReceiveTarget(stageReportId = 77), section.receiveTarget)
    }

    @Test
    fun padToWeekFillsWithFutureDaysAtTheLastRewardAndCutsAtSeven() {
        // Padded entries copy the last day's first value, 14, with state Future, and the week is
        // expected to reach exactly seven.
        val five = List(5) { SignInDay(10 + it, SignInItemState.Signed) }
        val week = five.padToWeek()!!
        assertEquals(7, week.size)
        assertEquals(SignInDay(14, SignInItemState.Future), week[6])
        // Nine days are cut to seven, and an empty list gives null rather than seven padded days.
        assertEquals(7, List(9) { SignInDay(it, SignInItemState.Future) }.padToWeek()!!.size)
        assertNull(emptyList<SignInDay>().padToWeek())
    }

    @Test
    fun finishedReadingStageOffersItsCoinsAndWithdrawGroupsStayOff() {
        // A daily group with one reading sub-task, plus a WITHDRAW group that is expected to
        // produce no section, as single() below checks.
        val page = AppTaskListDto(
            taskGroups = listOf(
                AppTaskGroupDto(
                    title = "日常任务",
                    taskType = 5,
                    subTasks = listOf(
                        AppTaskSubDto(
                            taskSubId = 2, title = "看漫画", userAction = ActionType.READ.value, stageTaskFlag = 1,
                            currentValue = 10, targetValue = 10,
                            stages = listOf(
                                AppTaskStageDto(completeStatus = WithdrawStatus.RECEIVED.value, rewardCoin = 5, stageReportId = 1),
                                AppTaskStageDto(completeStatus = WithdrawStatus.WAIT_RECEIVE.value, completeStatusDesc = "待领取", rewardCoin = 10, stageReportId = 9),
                                AppTaskStageDto(completeStatus = WithdrawStatus.UNFINISHED.value, rewardCoin = 20),
                            ),
                        ),
                    ),
                ),
                AppTaskGroupDto(taskType = TaskGroupType.WITHDRAW.value, subTasks = listOf(AppTaskSubDto(taskSubId = 3))),
            ),
        ).buildPage()
        val group = (page.sections.single() as WelfareSection.TaskGroup).group
        val row = group.rows.single()
        assertEquals("日常任务", group.title)
        assertEquals(WelfareTaskKind.ReadStage, row.kind)
        assertEquals("领金币", row.actionText)
        // One chip per stage from its completeStatus: received, waiting to be claimed, and an
        // empty label for the unfinished stage.
        assertEquals(listOf("已领取", "领取", ""), row.chips.map { it.label })
        // The claim points at the WAIT_RECEIVE stage's report 9, not the received stage's report
        // 1.
        assertEquals(WelfareTaskReceiveTarget(stageReportId = 9), row.receiveTarget)
        // Progress text is currentValue/targetValue in parentheses, 10 of 10 here.
        assertEquals("(10/10)", row.description)
        assertTrue(row.isRowOrangeFill())
    }

    @Test
    fun unfinishedTaskGoesToItsJump() {
        // An unfinished favorite task with jump type 4; the spaces around jumpValue check that it
        // is trimmed.
        val row = (AppTaskListDto(
            taskGroups = listOf(
                AppTaskGroupDto(
                    taskType = 5,
                    subTasks = listOf(
                        AppTaskSubDto(
                            taskSubId = 4, title = "收藏作品", userAction = ActionType.FAVORITE.value,
                            taskStatus = WithdrawStatus.UNFINISHED.value, jumpType = 4, jumpValue = " bookshelf ",
                        ),
                    ),
                ),
            ),
        ).buildPage().sections.single() as WelfareSection.TaskGroup).group.rows.single()
        // Unfinished rows get the outlined go-finish button, stay tappable and have no receive
        // target.
        assertEquals("去完成", row.actionText)
        assertEquals(ActionStyle.OrangeOutline, row.actionStyle)
        assertNull(row.receiveTarget)
        assertTrue(row.isRowTappable())
        assertEquals("bookshelf", row.progress.jumpValue)
    }
}
