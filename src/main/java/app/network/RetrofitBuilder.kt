package app.network

import com.google.gson.Gson
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.OkHttpClient

class RetrofitBuilder internal constructor() {

    // The system property app.api.baseUrl, when set before the app starts, points the app at another server.
    var baseUrl: String = System.getProperty("app.api.baseUrl") ?: "https://api.shop.example"
    var gson: Gson? = null
    var useGson: Boolean = true

    private val converterFactories = mutableListOf<Converter.Factory>()
    private val callAdapterFactories = mutableListOf<CallAdapter.Factory>()

    fun build(okHttp: OkHttpClient): Retrofit {
        require(baseUrl.isNotBlank()) { "Retrofit baseUrl 不能为空" }

        val normalizedBaseUrl = baseUrl.trim().let {
            if (it.endsWith('/')) it else "$it/"
        }

        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(normalizedBaseUrl)
            .client(okHttp)

        // User-defined converter factories come before the default Gson one
        converterFactories.forEach(retrofitBuilder::addConverterFactory)

        // With no gson set, the shared GsonProvider instance is used; useGson = false leaves only
        // the custom converters.
        if (useGson) retrofitBuilder.addConverterFactory(
            GsonConverterFactory.create(gson ?: GsonProvider.gson)
        )

        // Add the call adapter factories
        callAdapterFactories.forEach(retrofitBuilder::addCallAdapterFactory)

        return retrofitBuilder.build()
    }
}
