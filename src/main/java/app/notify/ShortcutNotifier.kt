/*
 * Publishes launcher shortcuts from a config object, falling back to a single settings shortcut
 * when no entry qualifies. Up to three entries pass the filter, and each gets its own request with
 * its position as request code. A default retain request follows, on the normal path only. The
 * fallback's parameter keys match the ones ShortcutJumpHandler.parseIntent reads.
 */
package app.notify

import android.content.Context
import app.uninstall.model.AppLanleRixDto
import app.uninstall.model.AppLanleRixShortcutDto
import app.lanlerix.RetainConfigRepository
import app.lanlerix.ShortcutRouteMapper
import com.fendetra.view.MainActivity
import com.fendetra.view.R

object ShortcutNotifier {
    suspend fun showShortcuts(context: Context, leg: AppLanleRixDto?) {
        ShortcutCreator.prepare(context)
        // A null config or shortcut list gives an empty list. Filtering before take keeps invalid
        // entries from using up the three slots.
        val shortcuts = leg?.shortcuts.orEmpty()
            .filter { it.getTrimmedTitle().isNotEmpty() && it.jumpType != null && it.resolveType() != null }
            .take(3)
        if (shortcuts.isEmpty()) {
            showSettingsShortcut(context)
            return
        }
        for ((i, shortcut) in shortcuts.withIndex()) {
            showShortcut(context, shortcut, i)
        }
        RetainConfigRepository.sendDefaultRequest()
    }

    suspend fun showShortcut(context: Context, shortcut: AppLanleRixShortcutDto, index: Int) {
        // An entry whose jump parameters or type cannot be resolved is skipped without a request,
        // and later indices keep their positions.
        val jumpParams = ShortcutRouteMapper.buildJumpParams(shortcut) ?: return
        val shortcutType = shortcut.resolveType() ?: return
        ShortcutCreator.sendShortcutRequest(
            context = context,
            id = shortcut.getRetainKey(),
            title = shortcut.getTrimmedTitle(),
            shortLabel = shortcut.getTrimmedTitle(),
            icon = iconForType(shortcutType),
            requestCode = index,
            activity = MainActivity::class.java,
            jumpParams = jumpParams,
            iconUrl = shortcut.iconUrl
        )
    }

    suspend fun showSettingsShortcut(context: Context) {
        val title = context.getString(R.string.c)
        // Values are strings because parseIntent trims and parses them. jumpType 4 is the
        // navigateToPayload branch that maps jumpTarget through ShortcutRouteMapper.
        val jumpParams = hashMapOf(
            "jumpType" to "4",
            "shortcutType" to "2",
            "jumpTarget" to "mineSettings"
        )
        ShortcutCreator.sendShortcutRequest(
            context = context,
            id = "storage_settings",
            title = title,
            shortLabel = title,
            icon = R.mipmap.h1,
            requestCode = 0,
            activity = MainActivity::class.java,
            jumpParams = jumpParams
        )
    }

    fun iconForType(type: Int): Int {
        // Unknown types reuse the icon of type 1.
        return when (type) {
            1 -> R.mipmap.i1
            2 -> R.mipmap.h1
            3 -> R.mipmap.j1
            else -> R.mipmap.i1
        }
    }
}
