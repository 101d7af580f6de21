/*
 * Robolectric tests for two kinds of stored state: the minor-mode session, whose start time
 * decides what NotificationStatus.sync does to the enabled flag and what time remains, and
 * PasswordStore, which keeps a password and a verify token. Each test writes through the public
 * calls and reads the result back straight away, so the order of calls inside a test is what is
 * being checked.
 */
package app.store

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MinorModeStoreTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun minorModeTurnsOffOnceTheSessionHasRunItsCourse() {
        // Both accessors are expected to return the very same PrefsStore instance, not two equal
        // ones.
        assertSame(PrefsStore.getInstance(context), PrefsStore.getOrCreate(context))
        NotificationStatus.setEnabled(context, true)
        // The session starts ten minutes in the past; the range below expects about 31 minutes
        // left, so the session length in use is 41 minutes (41 - 10 = 31).
        MinorModeSession.startSessionAt(context, System.currentTimeMillis() - 10 * 60 * 1000L)

        NotificationStatus.sync(context)
        assertTrue(NotificationStatus.isEnabled(context))
        val remaining = MinorModeSession.getRemainingSessionMillis(context)
        // The 5 s slack covers clock time passing between startSessionAt and this read; the upper
        // bound is exact because elapsed time can only shrink the remainder.
        assertTrue(remaining in (31 * 60 * 1000L - 5_000L)..(31 * 60 * 1000L))

        // Backdating by the full duration puts the session exactly at its end, and the next sync
        // is expected to switch the mode off.
        MinorModeSession.startSessionAt(context, System.currentTimeMillis() - MinorModeSession.SESSION_DURATION_MILLIS)
        NotificationStatus.sync(context)
        assertFalse(NotificationStatus.isEnabled(context))
        // With the mode off the session neither expires nor has time left.
        assertFalse(MinorModeSession.isSessionExpired(context))
        assertEquals(0L, MinorModeSession.getRemainingSessionMillis(context))

        // Once cleared, no start time is kept and the read gives null.
        MinorModeSession.clearSession(context)
        assertNull(MinorModeSession.getSessionStartedAt(context))
    }

    @Test
    fun passwordFlowKeepsTheFirstEntryAndTheVerifyTokenUntilCleared() {
        // PasswordStore is called without a context or instance, so clearing first drops anything
        // an earlier test left behind.
        PasswordStore.clear()
        PasswordStore.saveVerifyToken("token-1")
        PasswordStore.savePassword("1234")
        assertEquals("1234", PasswordStore.savedPassword())
        // savedPhone is expected to return the value given to saveVerifyToken.
        assertEquals("token-1", PasswordStore.savedPhone())

        // A null password drops only the password; the verify token survives until clear.
        PasswordStore.setPassword(null)
        assertNull(PasswordStore.savedPassword())
        assertEquals("token-1", PasswordStore.savedPhone())

        PasswordStore.clear()
        assertNull(PasswordStore.savedPhone())
    }
}
