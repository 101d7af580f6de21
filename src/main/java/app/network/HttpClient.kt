package app.network

import okhttp3.OkHttpClient

/**
 * Shared application-wide OkHttp client.
 *
 * [configure] rebuilds it with customized timeouts, headers, interceptors and logging.
 */
object HttpClient {
    private val lock = Any()

    @Volatile
    var client: OkHttpClient = ClientBuilder().build()
        private set

    var clientProvider: ButtonStyle = ClientWrapper(client)
        private set

    /**
     * Each call starts from default settings; options from earlier calls are not carried over.
     */
    fun configure(block: ClientBuilder.() -> Unit) {
        synchronized(lock) {
            val builder = ClientBuilder()
            block(builder)
            client = builder.build()
            // Both fields are replaced under the same lock, so concurrent configure calls cannot
            // interleave.
            clientProvider = ClientWrapper(client)
        }
    }
}
