package payment

/** 一次支付的结果：成功 / 待确认（已转去 H5 页面）/ 取消 / 失败 */
enum class PaymentResult { Success, Pending, Cancel, Fail }
