package app.network

import com.google.gson.Gson
import gc.e
import gc.h
import gc.y_2
import hc.a_2
import okhttp3.OkHttpClient

class RetrofitBuilder internal constructor() {

    var baseUrl: String = "https://api.shop.example"
    var gson: Gson? = null
    var useGson: Boolean = true

    private val converterFactories = mutableListOf<h.a_2>()
    private val callAdapterFactories = mutableListOf<e.a_2>()

    fun build(okHttp: OkHttpClient): y_2 {
        require(baseUrl.isNotBlank()) { "Retrofit baseUrl 不能为空" }

        val normalizedBaseUrl = baseUrl.trim().let {
            if (it.endsWith('/')) it else "$it/"
        }

        val retrofitBuilder = y_2.b_2()
            .c(normalizedBaseUrl)
            .g(okHttp)

        // User-defined converter factories come before the default Gson one
        converterFactories.forEach(retrofitBuilder::b)

        // With no gson set, the shared GsonProvider instance is used; useGson = false leaves only
        // the custom converters.
        if (useGson) retrofitBuilder.b(
            a_2.f(gson ?: GsonProvider.gson)
        )

        // Add the call adapter factories
        callAdapterFactories.forEach(retrofitBuilder::a)

        return retrofitBuilder.e()
    }
}
