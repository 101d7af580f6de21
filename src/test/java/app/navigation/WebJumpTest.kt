/*
 * Checks which web and custom-scheme links AppJumpRequest.fromPath turns into in-app jumps, and
 * which give null.
 */
package app.navigation

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The paths of web links the app maps to its own jumps (the H5 payment route runs in WebViewPageTest). */
@RunWith(RobolectricTestRunner::class)
class WebJumpTest {
    @Test
    fun deepLinkPathsMapToJumpRequests() {
        // fromPath gets the link's path (or "" when there is none), the parsed Uri and the raw
        // string.
        fun request(url: String) = Uri.parse(url).let { AppJumpRequest.fromPath(it.path.orEmpty(), it, url) }
        // The detail path needs both novelid and noveltitleno: together they give a chapter jump
        // "12:3", and without noveltitleno the result is null.
        assertEquals(AppJumpRequest(jumpType = "chapter", jumpTarget = "12:3"),
            request("https://m.example/home/detail?novelid=12&noveltitleno=3"))
        assertNull(request("https://m.example/home/detail?novelid=12"))
        assertEquals(AppJumpRequest(jumpType = JumpKind.PRODUCT.value, jumpTarget = "9"), request("https://m.example/noveldetail?novelid=9"))
        assertEquals(AppJumpRequest(jumpType = JumpKind.ROUTE.value, jumpTarget = RouteKind.RANK.value), request("https://m.example/ranking"))
        // The browser path becomes an H5 jump that keeps the full original link, query included.
        assertEquals(AppJumpRequest(jumpType = JumpKind.H5.value, jumpTarget = "https://m.example/app/browser?u=1"),
            request("https://m.example/app/browser?u=1"))
        // For the custom scheme only the path "/collect" counts, mapping to the bookshelf app
        // page. The host "x" plays no part.
        assertEquals(AppJumpRequest(jumpType = "app_page", jumpTarget = "bookshelf"), request("exampleapp://x/collect"))
        assertNull(request("https://m.example/unknown"))
    }
}
