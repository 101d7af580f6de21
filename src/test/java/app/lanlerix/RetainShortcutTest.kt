/*
 * Checks how a retain-shortcut item becomes launch extras and a published home-screen shortcut,
 * and how shortcut route names become jump requests. The first test feeds the item to
 * ShortcutRouteMapper.buildJumpParams and hands those params to ShortcutCreator. It then reads the
 * one dynamic shortcut back through ShortcutManagerCompat to check its id, label and intent
 * extras. The second test calls ShortcutRouteMapper.parseRoute directly.
 */
package app.lanlerix

import android.app.Application
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.test.core.app.ApplicationProvider
import app.navigation.JumpKind
import app.navigation.RouteKind
import app.notify.ShortcutCreator
import app.uninstall.model.AppLanleRixShortcutDto
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RetainShortcutTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun retainShortcutCarriesItsJumpAsLaunchExtras() = runBlocking {
        // The padded fields show the trimming that the expected map checks: " VIP_Promo " becomes
        // "VIP_Promo" and " vip " becomes "vip". The numbers come out as strings, and shortcutType
        // "3" is added although the item sets none.
        val item = AppLanleRixShortcutDto(
            shortcutCode = " VIP_Promo ", title = " 会员 ", jumpType = 4, jumpTarget = " vip ", goodsProductId = 77,
        )
        val params = ShortcutRouteMapper.buildJumpParams(item)!!
        assertEquals(mapOf("jumpType" to "4", "shortcutType" to "3", "jumpTarget" to "vip",
            "goodsProductId" to "77", "shortcutCode" to "VIP_Promo"), params)

        ShortcutCreator.prepare(context)
        // The retain key becomes the shortcut id, and here the published id is "VIP_Promo". The
        // trimmed title serves as both the short label and the long label.
        ShortcutCreator.sendShortcutRequest(context, item.getRetainKey(), item.getTrimmedTitle(), item.getTrimmedTitle(),
            android.R.drawable.ic_menu_view, 0, Application::class.java, params)
        // single() also asserts that exactly one dynamic shortcut was published.
        val published = ShortcutManagerCompat.getDynamicShortcuts(context).single()
        assertEquals("VIP_Promo", published.id)
        assertEquals("会员", published.shortLabel)
        assertEquals("vip", published.intent.getStringExtra("jumpTarget"))
        assertEquals("3", published.intent.getStringExtra("shortcutType"))

        // no title and no type: not published
        assertNull(ShortcutRouteMapper.buildJumpParams(AppLanleRixShortcutDto(jumpType = 4, shortcutCode = "x", title = " ")))
    }

    @Test
    fun shortcutRouteNamesMapToJumpRequests() {
        // The name is trimmed before matching, so " VIP " still maps to the "membership" jump
        // type.
        assertEquals("membership", ShortcutRouteMapper.parseRoute(" VIP ")!!.jumpType)
        val settings = ShortcutRouteMapper.parseRoute("mineSettings")!!
        assertEquals(JumpKind.ROUTE.value to RouteKind.SETTING.value, settings.jumpType to settings.jumpTarget)
        // An unknown name is not rejected: it is trimmed and kept as the jump target. A blank name
        // gives null.
        assertEquals("Foo", ShortcutRouteMapper.parseRoute(" Foo ")!!.jumpTarget)
        assertNull(ShortcutRouteMapper.parseRoute("  "))
    }
}
