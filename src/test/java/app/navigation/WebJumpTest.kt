package app.navigation

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.web.RefererTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebJumpTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun h5PaymentOpensTheWebViewWithItsRefererForOneLoad() {
        val nav = appNavController(context)
        RefererTracker.prepare()
        nav.navigateWithReferer("支付", "https://pay.example/h5?o=1&s=2", "https://api.example")
        assertEquals("webview?title=支付&url=https://pay.example/h5?o=1&s=2", nav.shownRoute())
        assertTrue(RefererTracker.isEnabled())
        assertEquals("https://api.example", RefererTracker.referer())
        RefererTracker.clear()
        assertNull(RefererTracker.referer())
        RefererTracker.reset()
        assertFalse(RefererTracker.isEnabled())
    }

    @Test
    fun deepLinkPathsMapToJumpRequests() {
        fun request(url: String) = Uri.parse(url).let { AppJumpRequest.fromPath(it.path.orEmpty(), it, url) }
        assertEquals(AppJumpRequest(jumpType = "chapter", jumpTarget = "12:3"),
            request("https://m.example/home/detail?novelid=12&noveltitleno=3"))
        assertNull(request("https://m.example/home/detail?novelid=12"))
        assertEquals(AppJumpRequest(jumpType = JumpKind.PRODUCT.value, jumpTarget = "9"), request("https://m.example/noveldetail?novelid=9"))
        assertEquals(AppJumpRequest(jumpType = JumpKind.ROUTE.value, jumpTarget = RouteKind.RANK.value), request("https://m.example/ranking"))
        assertEquals(AppJumpRequest(jumpType = JumpKind.H5.value, jumpTarget = "https://m.example/app/browser?u=1"),
            request("https://m.example/app/browser?u=1"))
        assertEquals(AppJumpRequest(jumpType = "app_page", jumpTarget = "bookshelf"), request("exampleapp://x/collect"))
        assertNull(request("https://m.example/unknown"))
    }
}
