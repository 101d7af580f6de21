/*
 * Converts withdraw-account DTOs into UI rows and picks a user display name. toWithdrawAccountRows
 * yields one row per channel, attaching the bound account with the same accountType, converted
 * through toWithdrawAccount. Throughout, blank or whitespace-only strings count as absent and fall
 * through to the next fallback.
 */
package app.welfare

import app.task.AppTaskWithdrawAccountDto
import app.task.AppTaskWithdrawAccountsDto

/**
 * For example, primary "  " and fallback " abc " give "abc"; if both are null or blank the result
 * is "用户".
 */
fun pickUserName(primary: String?, fallback: String?): String =
    primary?.trim()?.ifEmpty { null }
        ?: fallback?.trim()?.ifEmpty { null }
        ?: "用户"

internal fun AppTaskWithdrawAccountDto.toWithdrawAccount(): WithdrawBoundAccountUi =
    WithdrawBoundAccountUi(
        id = id,
        accountType = accountType,
        accountTypeDesc = accountTypeDesc,
        realName = realName,
        defaultFlag = defaultFlag,
        createTime = createTime,
    )

/** 合并 [AppTaskWithdrawAccountsDto.channels] 与已绑定 [accounts]。 */
fun AppTaskWithdrawAccountsDto.toWithdrawAccountRows(): List<WithdrawAccountChannelRowUi> =
    channels.map { ch ->
        val bound = accounts.find { it.accountType == ch.accountType }
        // Only the first matching bound account is used. The label falls back from the trimmed
        // description to the WithdrawChannelType label, then to "提现账号".
        WithdrawAccountChannelRowUi(
            accountType = ch.accountType,
            channelLabel = ch.accountTypeDesc?.trim()?.ifEmpty { null }
                ?: WithdrawChannelType.fromAccountType(ch.accountType)?.label
                ?: "提现账号",
            appId = ch.appId?.trim()?.ifEmpty { null },
            redirectUri = ch.redirectUri?.trim()?.ifEmpty { null },
            boundAccount = bound?.toWithdrawAccount(),
        )
    }
