// Stand-in for the app's HTTP API server, which cannot be had here: a small server on 127.0.0.1
// that answers the paths of the app's Retrofit interfaces in the app's envelope
// ({"code","msg","data"}, success "00000") from in-memory state seeded by data/seed.json.
package stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/** A business failure: answered as an envelope with this code and message. */
class ApiError(val code: String, message: String) : RuntimeException(message)

/** One request as the handlers see it. */
class Call(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val body: JsonObject,
    val token: String?,
    private val headers: Map<String, String> = emptyMap(),
    /** The stand-in's own base URL as the client reached it ("http://host:port/"), for the media it serves. */
    val base: String = "http://127.0.0.1/",
) {
    /** A request header (case-insensitive name). */
    fun header(name: String): String? = headers[name.lowercase()]

    /** A parameter from the query, else from the JSON body. */
    fun param(name: String): String? =
        query[name] ?: body.get(name)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

    fun int(name: String, default: Int): Int = param(name)?.toIntOrNull() ?: default
    fun long(name: String): Long? = param(name)?.toLongOrNull()
    fun required(name: String): String =
        param(name)?.takeIf { it.isNotBlank() } ?: throw ApiError("1001", "参数 $name 不能为空")
}

class ApiStandIn(val state: State = State.seeded()) {
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val routes = LinkedHashMap<String, (Call) -> Any?>()
    private val files = LinkedHashMap<String, (String) -> Pair<String, ByteArray>?>()
    private var server: HttpServer? = null

    init {
        Routes.install(this)
    }

    /** Registers a handler for "GET path" / "POST path" (path without the leading slash). */
    fun on(method: String, path: String, handler: (Call) -> Any?) {
        routes["$method ${path.trim('/')}"] = handler
    }

    /** Serves generated files under the path prefix: the handler gets the rest of the path, answers (content type, bytes) or null (404). */
    fun file(prefix: String, handler: (String) -> Pair<String, ByteArray>?) {
        files[prefix.trim('/') + "/"] = handler
    }

    /** The paths registered with [on], as "GET path". */
    val paths: Set<String> get() = routes.keys

    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}/"

    fun start(port: Int = 0): ApiStandIn {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { ex -> ex.use { handle(it) } }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.trim('/')
        files.entries.firstOrNull { path.startsWith(it.key) }?.let { (prefix, handler) ->
            serveFile(ex, synchronized(state) { handler(URLDecoder.decode(path.removePrefix(prefix), "UTF-8")) })
            return
        }
        val query = parseQuery(ex.requestURI.rawQuery)
        val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = parseBody(raw, ex.requestHeaders.getFirst("Content-Type"))
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()?.ifEmpty { null }
        val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val base = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}") + "/"
        val handler = routes["${ex.requestMethod} $path"]
        if (handler == null) {
            send(ex, 404, JsonObject().apply { addProperty("code", "404"); addProperty("msg", "no such path: $path") })
            return
        }
        val envelope = JsonObject()
        var status = 200
        try {
            val data = synchronized(state) { handler(Call(ex.requestMethod, path, query, body, token, headers, base)) }
            envelope.addProperty("code", "00000")
            envelope.addProperty("msg", "success")
            envelope.add("data", gson.toJsonTree(data))
        } catch (e: ApiError) {
            envelope.addProperty("code", e.code)
            envelope.addProperty("msg", e.message)
            envelope.add("data", null)
            // A missing or lapsed session (blank code) is also an HTTP 401, with the envelope as its body.
            if (e.code.isBlank()) status = 401
        } catch (e: Exception) {
            // A fault in the stand-in itself: a bare HTTP 500 with no envelope.
            e.printStackTrace()
            val bytes = "Internal Server Error".toByteArray()
            ex.responseHeaders.add("Content-Type", "text/plain")
            ex.sendResponseHeaders(500, bytes.size.toLong())
            ex.responseBody.write(bytes)
            return
        }
        send(ex, status, envelope)
    }

    /** A generated file, whole or the byte range asked for (players read videos in ranges). */
    private fun serveFile(ex: HttpExchange, file: Pair<String, ByteArray>?) {
        if (file == null) {
            send(ex, 404, JsonObject().apply { addProperty("code", "404"); addProperty("msg", "no such file") })
            return
        }
        val (type, bytes) = file
        ex.responseHeaders.add("Content-Type", type)
        ex.responseHeaders.add("Accept-Ranges", "bytes")
        val range = ex.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d*)-(\\d*)").find(it) }
        var from = 0
        var to = bytes.size - 1
        if (range != null) {
            val (a, b) = range.destructured
            if (a.isEmpty()) from = maxOf(0, bytes.size - (b.toIntOrNull() ?: 0)) else {
                from = a.toInt()
                to = b.toIntOrNull()?.coerceAtMost(bytes.size - 1) ?: to
            }
            if (from > to || from >= bytes.size) {
                ex.responseHeaders.add("Content-Range", "bytes */${bytes.size}")
                ex.sendResponseHeaders(416, -1)
                return
            }
            ex.responseHeaders.add("Content-Range", "bytes $from-$to/${bytes.size}")
        }
        val length = to - from + 1
        if (ex.requestMethod == "HEAD") {
            ex.sendResponseHeaders(if (range != null) 206 else 200, -1)
            return
        }
        ex.sendResponseHeaders(if (range != null) 206 else 200, length.toLong())
        ex.responseBody.write(bytes, from, length)
    }

    private fun send(ex: HttpExchange, status: Int, json: JsonElement) {
        val bytes = gson.toJson(json).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").let { p -> p[0] to p[1] }
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun parseBody(raw: String, contentType: String?): JsonObject = when {
        raw.isBlank() -> JsonObject()
        contentType?.contains("json") == true || raw.trimStart().startsWith("{") ->
            runCatching { JsonParser.parseString(raw).asJsonObject }.getOrElse { JsonObject() }
        else -> JsonObject().apply { parseQuery(raw).forEach { (k, v) -> addProperty(k, v) } }
    }

    companion object {
        /** Starts the stand-in on the given port (default 8765) and serves until killed. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toIntOrNull() ?: 8765
            val api = ApiStandIn()
            api.state.onSms = { mobile, code -> println("SMS to $mobile: code $code") }
            api.start(port)
            println("API stand-in at ${api.baseUrl}")
            Thread.currentThread().join()
        }
    }
}
