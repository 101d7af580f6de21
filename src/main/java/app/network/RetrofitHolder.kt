/*
 * Keeps one shared Retrofit, which install builds under a lock from a fresh RetrofitBuilder and
 * the given client. Reading retrofit before install throws IllegalStateException, and a later
 * install replaces the instance.
 */
package app.network

import retrofit2.Retrofit
import okhttp3.OkHttpClient

/**
 * Global holder for the shared Retrofit instance.
 */


object RetrofitHolder {
    @Volatile
    private var retrofitOrNull: Retrofit? = null

    val retrofit: Retrofit
        get() = retrofitOrNull
            ?: throw IllegalStateException("请先调用 DukeRetrofit.install { baseUrl = … }")

    private val lock = Any()


    fun install(
        okHttpClient: OkHttpClient,
        configure: (RetrofitBuilder) -> Unit
    ) {
        synchronized(lock) {
            val builder = RetrofitBuilder()
            configure(builder)
            require(builder.baseUrl.isNotBlank()) { "DukeRetrofit: 请配置非空的 baseUrl" }
            retrofitOrNull = builder.build(okHttpClient)
        }
    }


}
