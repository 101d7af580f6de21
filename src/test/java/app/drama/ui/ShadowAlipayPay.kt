package app.drama.ui

import android.app.Activity
import android.net.Uri
import app.payment.alipay.AlipayConnect
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stubserver.TestApi

/**
 * The Alipay cashier paying for the test that installs this shadow: the order named in the order
 * string is marked paid on the API stand-in, and the SDK's answer is success ("9000"), read by the
 * app's own parser. Robolectric can't shadow the SDK's PayTask itself (it fails to rewrite that
 * class), so this stands in for the one line of AlipayConnect.payV2 that calls it.
 */
@Implements(AlipayConnect::class)
class ShadowAlipayPay {
    @Implementation
    fun payV2(activity: Activity, orderString: String): AlipayConnect.PayResult {
        val orderNo = Uri.parse("https://pay/?$orderString").getQueryParameter("out_trade_no")!!
        val state = TestApi.server.state
        synchronized(state) { state.markOrderPaid(orderNo) }
        return ReflectionHelpers.callInstanceMethod(
            AlipayConnect, "parsePayResult", ClassParameter.from(Map::class.java, mapOf("resultStatus" to "9000")),
        )
    }
}
