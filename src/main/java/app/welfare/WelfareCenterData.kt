/*
 * Holds the welfare center balances and a mixed-type section list.
 */
package app.welfare

import app.section.WelfareSectionItem

data class WelfareCenterData(
    val coinBalance: Long = 0,
    val cashBalance: Double = 0.0,
    val sections: List<Any> = emptyList(),
) {
    /**
     * Null when sections holds no WelfareSectionItem; only the first one found is used.
     */
    val firstSectionItem: WelfareSignInSection?
        get() = sections.filterIsInstance<WelfareSectionItem>().firstOrNull()?.signInSection
}
