/*
 * Jump exposes its sign-in block through WelfareSectionItem. TaskGroup is internal, so only this
 * module can build it or match on it.
 */
package app.welfare

import app.section.WelfareSectionItem

/** 福利中心页面的分区：顶部签到区块，或一组任务行。 */
sealed class WelfareSection {
    data class Jump(override val signInSection: WelfareSignInSection) : WelfareSection(), WelfareSectionItem

    internal data class TaskGroup(val group: WelfareTaskGroupSection) : WelfareSection()
}
