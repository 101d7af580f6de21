package api

import app.network.RetrofitHolder

/**
 * 全局服务定位器
 * 描述：惰性创建各 Retrofit 服务实例
 */
object ServiceLocator {

    private val accountService = lazy { resolveAccountService() }
    private val sessionService = lazy { resolveSessionService() }
    private val loginService = lazy { resolveLoginService() }
    private val smsService = lazy { resolveSmsService() }
    private val configService = lazy { resolveConfigService() }
    private val deviceService = lazy { resolveDeviceService() }
    private val themeService = lazy { resolveThemeService() }
    private val mediaService = lazy { resolveMediaService() }
    private val profileService = lazy { resolveProfileService() }

    private fun resolveAccountService(): ContentParser {
        return RetrofitHolder.instance.getRetrofit().create(ContentParser::class.java)
    }

    private fun resolveSessionService(): ApiClient {
        return RetrofitHolder.instance.getRetrofit().create(ApiClient::class.java)
    }

    private fun resolveLoginService(): LoginService {
        return RetrofitHolder.instance.getRetrofit().create(LoginService::class.java)
    }

    private fun resolveSmsService(): SmsService {
        return RetrofitHolder.instance.getRetrofit().create(SmsService::class.java)
    }

    private fun resolveConfigService(): ConfigService {
        return RetrofitHolder.instance.getRetrofit().create(ConfigService::class.java)
    }

    private fun resolveDeviceService(): ComicListService {
        return RetrofitHolder.instance.getRetrofit().create(ComicListService::class.java)
    }

    private fun resolveThemeService(): RankApi {
        return RetrofitHolder.instance.getRetrofit().create(RankApi::class.java)
    }

    private fun resolveMediaService(): MediaService {
        return RetrofitHolder.instance.getRetrofit().create(MediaService::class.java)
    }

    private fun resolveProfileService(): LinkDao {
        return RetrofitHolder.instance.getRetrofit().create(LinkDao::class.java)
    }

    val getAccountService: ContentParser
        get() = accountService.value

    val getLoginService: LoginService
        get() = loginService.value

    val getSessionService: ApiClient
        get() = sessionService.value

    val getSmsService: SmsService
        get() = smsService.value

    val getConfigService: ConfigService
        get() = configService.value

    val getDeviceService: ComicListService
        get() = deviceService.value

    val getThemeService: RankApi
        get() = themeService.value

    val getMediaService: MediaService
        get() = mediaService.value

    val getProfileService: LinkDao
        get() = profileService.value
}
