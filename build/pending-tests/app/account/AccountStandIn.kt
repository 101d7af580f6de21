package app.account

import android.content.Context
import app.network.HeaderInterceptor
import app.network.HttpClient
import app.network.RequestHeaders
import app.network.RetrofitHolder
import stubserver.ApiStandIn

/**
 * One API stand-in per test class loader, with the network set-up of App.onCreate pointed at it:
 * ServiceLocator binds its services to the first Retrofit it sees, so every test shares this one.
 */
object AccountStandIn {
    val api: ApiStandIn by lazy { ApiStandIn().start() }
    private var installed = false

    fun install(context: Context) {
        if (installed) return
        installed = true
        HttpClient.configure {
            addInterceptor(HeaderInterceptor.lazyHeaderInterceptor(false) { RequestHeaders.requestHeaders(context) })
        }
        RetrofitHolder.install(HttpClient.client) { it.baseUrl = api.baseUrl }
    }
}
