/*
 * Lazily builds one Retrofit proxy per API interface from RetrofitHolder.retrofit. It hands each
 * proxy to Kotlin callers as a property and to Java callers through renamed getter functions. Each
 * proxy is created on first access and then reused, so RetrofitHolder must be ready before any
 * service is first touched.
 */
package api

import app.network.RetrofitHolder

/**
 * 全局服务定位器
 * 描述：惰性创建各 Retrofit 服务实例
 */
object ServiceLocator {

    /**
     * Returns the singleton itself, so callers can reach the object through an instance property.
     */
    val instance: ServiceLocator get() = this

    @JvmName("instanceOf") fun getInstance(): ServiceLocator = this

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still create only one proxy
     * per property.
     */
    val accountService: ContentParser by lazy { resolveAccountService() }
    val sessionService: ApiClient by lazy { resolveSessionService() }
    val loginService: LoginService by lazy { resolveLoginService() }
    val smsService: SmsService by lazy { resolveSmsService() }
    val configService: ConfigService by lazy { resolveConfigService() }
    val deviceService: ComicListService by lazy { resolveDeviceService() }
    val themeService: RankApi by lazy { resolveThemeService() }
    val mediaService: MediaService by lazy { resolveMediaService() }
    val profileService: LinkDao by lazy { resolveProfileService() }

    /**
     * Every resolver calls create on the same Retrofit instance, so all services share its
     * configuration.
     */
    private fun resolveAccountService(): ContentParser {
        return RetrofitHolder.retrofit.create(ContentParser::class.java)
    }

    private fun resolveSessionService(): ApiClient {
        return RetrofitHolder.retrofit.create(ApiClient::class.java)
    }

    private fun resolveLoginService(): LoginService {
        return RetrofitHolder.retrofit.create(LoginService::class.java)
    }

    private fun resolveSmsService(): SmsService {
        return RetrofitHolder.retrofit.create(SmsService::class.java)
    }

    private fun resolveConfigService(): ConfigService {
        return RetrofitHolder.retrofit.create(ConfigService::class.java)
    }

    private fun resolveDeviceService(): ComicListService {
        return RetrofitHolder.retrofit.create(ComicListService::class.java)
    }

    private fun resolveThemeService(): RankApi {
        return RetrofitHolder.retrofit.create(RankApi::class.java)
    }

    private fun resolveMediaService(): MediaService {
        return RetrofitHolder.retrofit.create(MediaService::class.java)
    }

    private fun resolveProfileService(): LinkDao {
        return RetrofitHolder.retrofit.create(LinkDao::class.java)
    }

    @JvmName("accountServiceOf") fun getAccountService(): ContentParser = accountService

    @JvmName("loginServiceOf") fun getLoginService(): LoginService = loginService

    @JvmName("sessionServiceOf") fun getSessionService(): ApiClient = sessionService

    @JvmName("smsServiceOf") fun getSmsService(): SmsService = smsService

    @JvmName("configServiceOf") fun getConfigService(): ConfigService = configService

    @JvmName("deviceServiceOf") fun getDeviceService(): ComicListService = deviceService

    @JvmName("themeServiceOf") fun getThemeService(): RankApi = themeService

    @JvmName("mediaServiceOf") fun getMediaService(): MediaService = mediaService

    /** The comic list calls are served by [deviceService]. */
    val comicListService: ComicListService get() = deviceService

    @JvmName("profileServiceOf") fun getProfileService(): LinkDao = profileService
}
