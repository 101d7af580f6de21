/*
 * Derives claim and tap state for welfare UI models from their sign-in API flag, receive target
 * and action style.
 */
package app.welfare

fun WelfareSignInDayItem.isDayItemClaimable(): Boolean =
    invokeSignInApi || receiveTarget?.isReceivable() == true

fun WelfareSubTaskChip.isSectionClaimable(): Boolean =
    invokeSignInApi || receiveTarget?.isReceivable() == true

fun WelfareDailyTaskRow.isRowOrangeFill(): Boolean =
    receiveTarget?.isReceivable() == true && actionStyle == ActionStyle.OrangeFill

/**
 * Excludes GreyDone rows, sign-in API rows, and orange-fill rows with a receivable target.
 */
fun WelfareDailyTaskRow.isRowTappable(): Boolean =
    actionStyle != ActionStyle.GreyDone &&
            !invokeSignInApi &&
            !isRowOrangeFill()

fun WelfareTaskKind.toTaskCategory(): WelfareCategory = when (this) {
    // ReadStage tasks are grouped under Daily together with Default.
    WelfareTaskKind.ReadStage, WelfareTaskKind.Default -> WelfareCategory.Daily
    WelfareTaskKind.SignIn -> WelfareCategory.SignIn
}
