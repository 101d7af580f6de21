/*
 * Turns an agreement code and optional title into a detail route and navigates there. The default
 * options are single-top, so repeating the call while that screen is on top does not push a second
 * copy.
 */
package app.navigation

import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import app.agreement.AgreementLinks

fun NavController.navigateToAgreement(
    agreementCode: String,
    title: String = "",
    builder: NavOptionsBuilder.() -> Unit = { launchSingleTop = true },
) {
    navigate(AppRoutes.agreementDetailPath(agreementCode, title), builder)
}

fun NavController.navigateToAgreementCode(
    code: AgreementLinks.RouteName,
    builder: NavOptionsBuilder.() -> Unit = { launchSingleTop = true },
) {
    // Unpacks the route name's code and title so both helpers build the path in one place.
    navigateToAgreement(
        agreementCode = code.code,
        title = code.title,
        builder = builder,
    )
}

/** The helpers above in the object form the pages call them in. */
object AgreementNavigation {
    fun navigateToAgreementCode(nav: NavController, code: AgreementLinks.RouteName) = nav.navigateToAgreementCode(code)
}
