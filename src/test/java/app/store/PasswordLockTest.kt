/*
 * Robolectric tests for PasswordLock, a wrong-password counter that locks after the fifth miss and
 * counts from zero again afterwards. The @Before reset gives every test zero misses and no lock,
 * and the tests use setLockUntil and setWrongCount to jump straight to an ended lock or a chosen
 * count instead of waiting.
 */
package app.store

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PasswordLockTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun clean() = PasswordLock.reset(context)

    @Test
    fun fifthWrongPasswordLocksForFifteenMinutesThenCountsAgainFromZero() {
        // recordWrongPassword returns whether this miss set the lock, so misses one to four return
        // false.
        repeat(4) { assertFalse(PasswordLock.recordWrongPassword(context)) }
        assertFalse(PasswordLock.isLocked(context))

        assertTrue(PasswordLock.recordWrongPassword(context))
        assertTrue(PasswordLock.isLocked(context))
        val remaining = PasswordLock.getRemainingLockMillis(context)
        // The lock is expected to last 15 minutes; the 5 s slack absorbs the time since the fifth
        // miss.
        assertTrue(remaining in (15 * 60 * 1000L - 5_000L)..(15 * 60 * 1000L))

        // The lock zeroed the count: once it ends, four more misses do not lock again.
        PasswordLock.setLockUntil(context, 0L)
        assertFalse(PasswordLock.isLocked(context))
        repeat(4) { assertFalse(PasswordLock.recordWrongPassword(context)) }
        assertTrue(PasswordLock.recordWrongPassword(context))
    }

    @Test
    fun anElapsedLockReadsAsUnlockedAndResetClearsTheCount() {
        // A lock that ended 1 ms ago reads as unlocked, and the remainder is expected to be 0, not
        // negative.
        PasswordLock.setLockUntil(context, System.currentTimeMillis() - 1)
        assertFalse(PasswordLock.isLocked(context))
        assertEquals(0L, PasswordLock.getRemainingLockMillis(context))

        // With 4 misses stored the next one would lock; after reset that same miss returns false,
        // which shows reset cleared the count.
        PasswordLock.setWrongCount(context, 4)
        PasswordLock.reset(context)
        assertFalse(PasswordLock.recordWrongPassword(context))

        // A negative count is stored as 0, so five more misses are needed.
        PasswordLock.setWrongCount(context, -3)
        repeat(4) { assertFalse(PasswordLock.recordWrongPassword(context)) }
        assertTrue(PasswordLock.recordWrongPassword(context))
    }
}
