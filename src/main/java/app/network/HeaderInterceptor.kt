/*
 * Creates OkHttp interceptors that set headers on each request, either from a fixed map or from a
 * provider that is called again for every request. Both use header(), which replaces any earlier
 * value for that key unless skipExisting keeps it.
 */
package app.network

import okhttp3.Interceptor
import okhttp3.Response

internal object HeaderInterceptor {
    fun headerInterceptor(
        headers: Map<String, String>,
        skipExisting: Boolean
    ): Interceptor = Interceptor { chain: Interceptor.Chain ->
        val request = chain.request()
        val builder = request.newBuilder()

        for ((key, value) in headers) {
            if (skipExisting && request.header(key) != null) continue
            builder.header(key, value)
        }

        chain.proceed(builder.build())
    }

    fun lazyHeaderInterceptor(
        skipExisting: Boolean,
        headersProvider: () -> Map<String, String>,
    ): Interceptor = Interceptor { chain: Interceptor.Chain ->
        val request = chain.request()
        val builder = request.newBuilder()

        for ((key, value) in headersProvider.invoke()) {
            // Blank values are dropped only in this variant, so an empty provider value never
            // reaches the request as an empty header.
            if (value.isBlank()) continue
            if (skipExisting && request.header(key) != null) continue
            builder.header(key, value)
        }

        chain.proceed(builder.build())
    }
}
