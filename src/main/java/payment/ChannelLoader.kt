/*
 * Fetches payment channels of a given type through ApiCalls.callForData. It sorts them by their
 * sort field and maps each one to a PaymentUiOption, dropping any that map to null.
 */
package payment

import api.ApiCalls
import api.ServiceLocator
import app.payment.PayMethod
import app.payment.PaymentUiOption
import app.payment.toPaymentUiOption

object ChannelLoader {

    suspend fun loadChannels(): List<PaymentUiOption> = queryChannels(channelType = 2)

    suspend fun queryChannels(channelType: Int): List<PaymentUiOption> {
        val serverChannels = ApiCalls.callForData {
            ServiceLocator.instance.configService.fetchChannels(channelType)
        }

        return serverChannels
            .sortedWith(PriorityComparator())
            .mapNotNull { it.toPaymentUiOption() }
    }

    private class PriorityComparator : Comparator<PayMethod> {
        /**
         * A null sort counts as Int.MAX_VALUE, so unranked channels go last, and the stable
         * sortedWith keeps server order among ties.
         */
        override fun compare(first: PayMethod, second: PayMethod): Int = compareValues(
            first.sort ?: Int.MAX_VALUE,
            second.sort ?: Int.MAX_VALUE,
        )
    }
}
