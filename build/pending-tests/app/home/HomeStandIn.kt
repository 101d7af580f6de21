package app.home

import android.content.Context
import app.network.HeaderInterceptor
import app.network.HttpClient
import app.network.RequestHeaders
import app.network.RetrofitHolder
import stubserver.ApiStandIn

/**
 * Starts the API stand-in once and installs the app's HTTP client and Retrofit against it, as
 * App.onCreate does (the request headers, with the session token, come from RequestHeaders).
 */
object HomeStandIn {
    private var api: ApiStandIn? = null

    fun start(context: Context): ApiStandIn {
        api?.let { return it }
        val started = ApiStandIn().start()
        System.setProperty("app.api.baseUrl", started.baseUrl)
        HttpClient.configure {
            addInterceptor(HeaderInterceptor.lazyHeaderInterceptor(false) { RequestHeaders.requestHeaders(context) })
        }
        RetrofitHolder.install(HttpClient.client) {}
        api = started
        return started
    }
}
