/*
 * Collects OkHttp settings and turns them into a client in build(): timeouts, a header map, extra
 * interceptors and a logging switch. Headers gathered by addCommonHeaders, skipExisting(Context)
 * or putHeaders become one header interceptor. It is added before the custom interceptors, and the
 * logging interceptor comes last when debugLogging is on, so logging sees the headers already
 * applied. Settings must be made before build(); changes afterwards do not reach a client that is
 * already built.
 */
package app.network

import android.content.Context
import app.common.Logger
import com.fendetra.view.BuildConfig
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

class ClientBuilder internal constructor() {
    var connectTimeoutMs: Long = 15_000
    var readTimeoutMs: Long = 30_000
    var writeTimeoutMs: Long = 30_000
    var logLevel: HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.BODY
    var debugLogging: Boolean = BuildConfig.DEBUG
    /**
     * When true, a header that the request already carries keeps its value, and the map's entry
     * for that key is ignored.
     */
    var skipExisting = true

    private val headers = mutableMapOf<String, String>()
    private val interceptors = mutableListOf<Interceptor>()

    fun addInterceptor(interceptor: Interceptor) {
        interceptors += interceptor
    }

    fun addCommonHeaders(applicationContext: Context, extra: Map<String, String> = emptyMap()) {
        putHeaders(RequestHeaders.baseHeaders(applicationContext) + extra)
    }

    fun skipExisting(applicationContext: Context) = addCommonHeaders(applicationContext)

    fun putHeaders(headers: Map<String, String>) {
        this.headers.putAll(headers)
    }

    fun build(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
            .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS)

        if (headers.isNotEmpty()) {
            // Copied so that a later putHeaders call on this builder cannot change the headers of
            // the client built here.
            val headerSnapshot = headers.toMap()
            builder.addInterceptor(
                HeaderInterceptor.headerInterceptor(
                    headers = headerSnapshot,
                    skipExisting = skipExisting
                )
            )
        }

        interceptors.forEach(builder::addInterceptor)

        if (debugLogging) {
            val logging = HttpLoggingInterceptor { log(it) }
            logging.level = logLevel
            builder.addInterceptor(logging)
        }

        return builder.build()
    }

    companion object{
        fun log(message :String){
            Logger.helper.log(
                tag = "DukeHttp",
                msg = message
            )
        }
    }
}
