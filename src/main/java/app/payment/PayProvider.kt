package app.payment

/** 支付方式提供方：微信支付 / 支付宝（由 payWay 映射） */
enum class PayProvider { WeChat, Alipay }
