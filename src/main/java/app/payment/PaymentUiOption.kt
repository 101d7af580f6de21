/*
 * Display model built by toPaymentUiOption from cleaned-up, defaulted payment fields.
 */
package app.payment

data class PaymentUiOption(
    val payWay: String,
    /** 展示名称，与 [toPaymentUiOption] 填充的接口字段或占位文案一致 */
    val channelName: String,
    val payChannel: Int,
    val payType: String?,
    val kind: PayProvider,
)
