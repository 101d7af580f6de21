/*
 * Robolectric tests for the text helpers behind the ledger and withdraw pages: signed amount
 * formatting, mapping cash and coin ledger DTOs to AccountDetailsFlowItem rows, pairing withdraw
 * channels with bound accounts, and the per-user snapshot in WithdrawSnapshotStore.
 */
package app.welfare

import app.task.AppTaskCashLedgerItemDto
import app.task.AppTaskCoinLedgerItemDto
import app.task.AppTaskWithdrawAccountDto
import app.task.AppTaskWithdrawAccountsDto
import app.task.WithdrawChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LedgerFormattingTest {
    @Test
    fun signedAmountsDropWholeDecimals() {
        // Whole amounts lose their decimals (5.0 gives +5), others keep two (2.5 gives +2.50), and
        // zero carries no sign.
        assertEquals(listOf("+5", "+2.50", "-0.50", "0"), listOf(5.0, 2.5, -0.5, 0.0).map(::formatSignedAmount))
        assertEquals(listOf("+30", "-30", "0"), listOf(30L, -30L, 0L).map(::formatSignedLong))
    }

    @Test
    fun ledgerRowsFallBackToRemarkAndKeepOnlyTheDate() {
        // A blank bizTypeDesc falls back to the remark, 0.2 shows as +0.20, and the time keeps
        // only the part before the space.
        val cash = AppTaskCashLedgerItemDto(id = 5, bizTypeDesc = " ", remark = "活动零钱", changeAmount = 0.2, occurredTime = "2026-03-10 12:00:00").fromCashChange()
        assertEquals(AccountDetailsFlowItem("5", "活动零钱", "2026-03-10", "+0.20"), cash)
        // With neither description nor remark a default title is used, and a time with no space is
        // kept as given.
        val coin = AppTaskCoinLedgerItemDto(id = 6, changeCoin = -30, occurredTime = "20260310").fromCoinChange()
        assertEquals(AccountDetailsFlowItem("6", "金币变动", "20260310", "-30"), coin)
    }

    @Test
    fun accountRowsPairEachChannelWithItsBoundAccount() {
        // Rows follow channel order: the ALIPAY code picks the label, appId is trimmed, and a
        // blank realName gives a placeholder name; the second channel uses its own accountTypeDesc
        // and has no account.
        val rows = AppTaskWithdrawAccountsDto(
            channels = listOf(WithdrawChannel(accountType = WithdrawChannelType.ALIPAY.code, appId = " 2021 "), WithdrawChannel(accountType = 2, accountTypeDesc = "微信")),
            accounts = listOf(AppTaskWithdrawAccountDto(id = 8, accountType = WithdrawChannelType.ALIPAY.code, realName = "  ")),
        ).toWithdrawAccountRows()
        assertEquals("支付宝", rows[0].channelLabel)
        assertEquals("2021", rows[0].appId)
        assertEquals("已绑定", rows[0].boundAccount?.displayName)
        assertEquals("微信", rows[1].channelLabel)
        assertFalse(rows[1].hasBoundAccount)
    }

    @Test
    fun withdrawSnapshotIsHiddenFromAnotherUser() {
        val snapshot = WithdrawSnapshotStore.Snapshot("x", WithdrawHeaderUi("1", "0"), emptyList(), 0)
        // The id is trimmed on put, another id reads null, and clear at the end keeps this shared
        // store from leaking into other tests.
        WithdrawSnapshotStore.putSnapshot(" 138 ", snapshot)
        assertEquals("138", WithdrawSnapshotStore.getSnapshot("138")?.userId)
        assertNull(WithdrawSnapshotStore.getSnapshot("139"))
        WithdrawSnapshotStore.clear()
    }
}
