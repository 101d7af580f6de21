/*
 * Stores one preferred method per scene in memory, in a HashMap locked on itself for every read
 * and write; setting a scene again overwrites it.
 */
package app.drama.ui

import app.payment.PayProvider

/**
 * 各支付场景（如 "membership"）上次确认支付时选用的支付方式，供下次打开支付弹窗时预选。
 */
internal object PaymentCache {
    val instance: PaymentCache get() = this

    private val preferred = HashMap<String, PayProvider>()

    fun getPreferredMethod(scene: String): PayProvider? = synchronized(preferred) { preferred[scene] }

    fun setPreferredMethod(scene: String, method: PayProvider) {
        synchronized(preferred) { preferred[scene] = method }
    }
}
