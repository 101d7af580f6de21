/*
 * Exposes the session repository's load as a callable suspend object.
 */
package app.drama.ui

import app.session.SessionRepository

internal class LoadSessionCoroutine {
    suspend operator fun invoke() = SessionRepository.loadSession()
}
