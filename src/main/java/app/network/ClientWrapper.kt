package app.network

import okhttp3.OkHttpClient

/**
 * Holds the OkHttp client built by [HttpClient].
 */
class ClientWrapper(val client: OkHttpClient) : ButtonStyle {
}
