/*
 * Wraps a profile load as a suspend call, passing true as its flag.
 */
package app.drama.ui

import android.content.Context
import app.account.ProfileStore

internal class CheckPermissionCoroutine(
    private val context: Context,
) {
    suspend operator fun invoke() = ProfileStore.loadInfo(context, true)
}
