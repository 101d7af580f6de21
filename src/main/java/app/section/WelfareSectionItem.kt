/*
 * Gives code a way to read the sign-in block from any welfare section that carries one.
 */
package app.section

import app.welfare.WelfareSignInSection

/** 福利中心中携带签到区块的分区项。 */
interface WelfareSectionItem {
    val signInSection: WelfareSignInSection
}
