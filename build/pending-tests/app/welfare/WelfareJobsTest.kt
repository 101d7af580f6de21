package app.welfare

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.ApiException
import app.account.UserSession
import app.common.AppContext
import app.network.HeaderInterceptor
import app.network.HttpClient
import app.network.RequestHeaders
import app.network.RetrofitHolder
import app.ui.dialog.SignInItemState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.ApiStandIn

/**
 * The welfare jobs through WelfareApi and the page mappers against the API stand-in, each as a new
 * user: sign-in (twice the same day first refused), withdrawal (refused before an account is bound),
 * Alipay binding (a blank auth code refused), coin and cash ledgers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WelfareJobsTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    /** One stand-in per class loader: ServiceLocator binds its services to the first Retrofit. */
    private object Server {
        val api: ApiStandIn = ApiStandIn().start()
        private var installed = false

        fun install(context: Application) {
            if (installed) return
            installed = true
            // The network set-up of App.onCreate, pointed at the stand-in.
            HttpClient.configure {
                addInterceptor(HeaderInterceptor.lazyHeaderInterceptor(false) { RequestHeaders.requestHeaders(context) })
            }
            RetrofitHolder.install(HttpClient.client) { it.baseUrl = api.baseUrl }
        }
    }

    @Before
    fun newUser() {
        AppContext.helper.init(context)
        Server.install(context)
        val login = Server.api.state.login(2, null, null, "welfare-${System.nanoTime()}", null, null, true)
        UserSession.saveSession(context, login.token, null)
    }

    private suspend fun <T> failureOf(block: suspend () -> T): ApiException =
        runCatching { block() }.exceptionOrNull() as ApiException

    @Test
    fun signInOnceADayFromTheWelfareCentre() = runBlocking {
        val section = WelfareApi.fetchConfig().buildPage().firstSectionItem!!
        assertTrue(section.invokeSignInApi && section.actionEnabled)
        assertEquals(SignInItemState.Current, section.days.first().state)

        assertEquals(10, WelfareApi.fetchItemDetail(section.signInType).sumOf { it.rewardCoin ?: 0 })

        val after = WelfareApi.fetchConfig().buildPage().firstSectionItem!!
        assertEquals(SignInItemState.Signed, after.days.first().state)
        assertFalse(after.actionEnabled)
        // A second sign-in the same day is refused.
        assertEquals("3201", failureOf { WelfareApi.fetchItemDetail(section.signInType) }.apiCode)
    }

    @Test
    fun withdrawTheNewcomerTierOnceAnAccountIsBound() = runBlocking {
        val tiers = WelfareApi.fetchConfig().flattenTiers()
        val tier = tiers[selectTierIndex(tiers, emptyList(), 0)]
        assertTrue(tier.isWithdrawReady)
        assertTrue(isAmountReached(WelfareApi.fetchRewardList().toTierInfo().cashBalance, tier.withdrawAmount))
        // No withdrawal account yet.
        assertEquals("3003", failureOf { WelfareApi.queryBalance(tier.taskSubId!!) }.apiCode)

        WelfareApi.requestDraw("", "alipay-auth-code")
        assertEquals("已到账", WelfareApi.queryBalance(tier.taskSubId!!).withdrawStatusDesc)
        assertFalse(WelfareApi.fetchConfig().flattenTiers().first { it.taskSubId == tier.taskSubId }.isEnabled)
    }

    @Test
    fun bindAlipayFromTheAccountPage() = runBlocking {
        val row = WelfareApi.fetchUserInfo().toWithdrawAccountRows().single()
        assertEquals("支付宝", row.channelLabel)
        assertFalse(row.hasBoundAccount)
        // A blank authorisation code is refused.
        assertEquals("1001", failureOf { WelfareApi.requestDraw("", " ") }.apiCode)

        assertTrue(WelfareApi.requestDraw("", "alipay-auth-code-2").toWithdrawAccountRows().single().hasBoundAccount)
    }

    @Test
    fun ledgersListTheSignInCoinsAndTheNewcomerCash() = runBlocking {
        WelfareApi.fetchItemDetail(SignInType.DAILY.value)
        val (coins, coinTotal) = WelfareApi.queryRangedSummary(1, 15)
        assertEquals(1L, coinTotal)
        assertEquals("+10", coins.first().fromCoinChange().amountText)
        val (cash, _) = WelfareApi.queryRangedList(1, 15)
        assertEquals("+0.30", cash.first().fromCashChange().amountText)
    }
}
