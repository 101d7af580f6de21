package app.agreement

/**
 * 协议代码：AgreementDetailPage 以这些代码向 [AgreementLoader] 请求协议内容。
 * [RouteName] 为设置、许可证、客服等入口的协议代码与页面标题。
 */
object AgreementLinks {

    private const val USER_AGREEMENT = "user_agreement"
    private const val PRIVACY_POLICY = "privacy_policy"
    private const val VIP_SERVICE = "vip_service"

    enum class RouteName(val code: String, val title: String) {
        ABOUT_US("about_us", "关于我们"),
        APP_HELP("app_help", "帮助中心"),
        APP_CS("app_cs", "联系客服"),
        BUSINESS_LICENSE("business_license", "营业执照"),
        ICP_INFO("icp_info", "ICP 备案信息"),
        WITHDRAW_RULES("withdraw_rules", "提现规则"),
    }

    fun userAgreementKey(): String = USER_AGREEMENT

    fun privacyKey(): String = PRIVACY_POLICY

    /** 会员服务协议 */
    fun serviceKey(): String = VIP_SERVICE
}
