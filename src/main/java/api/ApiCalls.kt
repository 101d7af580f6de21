/*
 * Runs suspend API calls and turns their results into plain values or ApiException. callForData,
 * callForUnit and callForNullable each unwrap an envelope with the checks in ApiResults.kt, inside
 * callAndMapErrors. callAndMapErrors rebuilds HTTP errors from the error body or the status, and
 * maps JSON syntax and IO failures to the PARSE and NETWORK codes. errorMessage picks display text
 * for any thrown error.
 */
package api

import app.network.GsonProvider
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.CancellationException

val gson: Gson = GsonProvider.gson

suspend fun <T> callForData(block: suspend () -> ApiEnvelope<T>): T =
    callAndMapErrors { block().requireNonNullData() }

suspend fun callForUnit(block: suspend () -> ApiEnvelope<*>) {
    callAndMapErrors { block().requireSuccess() }
}

/**
 * Returns the page's list with its total; a success envelope whose data is null still throws.
 */
suspend fun <T> callForNullable(block: suspend () -> ApiEnvelope<PagePayload<T>>): Pair<List<T>, Long> =
    callAndMapErrors { block().requirePage() }

/**
 * Cancellation is rethrown first, so coroutine cancellation is never turned into an error.
 * ApiException is also rethrown as it is, so envelope failures keep their code. Throwables of
 * other types pass through unmapped.
 */
suspend fun <T> callAndMapErrors(block: suspend () -> T): T {
    return try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: ApiException) {
        throw e
    } catch (e: HttpException) {
        throw e.toApiException()
    } catch (e: JsonSyntaxException) {
        throw ApiException(
            apiCode = "PARSE",
            message = "数据解析失败，请稍后重试"
        )
    } catch (e: IOException) {
        throw ApiException(
            apiCode = "NETWORK",
            message = "网络异常，请检查网络后重试"
        )
    }
}

/**
 * The server's envelope in the error body wins: its code becomes apiCode, and the HTTP status is
 * kept as errorCode. Without a parsable body, 503 gives apiCode HTTP_503.
 */
fun HttpException.toApiException(): ApiException {
    val envelope = parseEnvelope()
    if (envelope != null) {
        val message = envelope.errorText.takeIf { it.isNotBlank() }
        UserSessionHelper.initOnBlankCode(envelope.code, message)
        return ApiException(
            apiCode = envelope.code,
            message = message,
            errorCode = code()
        )
    }
    val statusCode = code()
    return ApiException(
        apiCode = "HTTP_$statusCode",
        message = httpStatusMessage(statusCode),
        errorCode = statusCode
    )
}

fun HttpException.parseEnvelope(): ApiEnvelope<*>? {
    // A missing response or body, or blank text, gives null, and malformed JSON gives null through
    // runCatching.
    val raw = response()?.errorBody()?.string()?.trim().orEmpty()
    if (raw.isEmpty()) return null
    return runCatching {
        gson.fromJson<ApiEnvelope<Any>>(raw, object : TypeToken<ApiEnvelope<Any>>() {}.type)
    }.getOrNull()
}

/**
 * 408 and 429 are listed before the 4xx range so they get the rate-limit text, and 502 to 504 come
 * before the 5xx range.
 */
fun httpStatusMessage(statusCode: Int): String = when (statusCode) {
    429, 408 -> "请求过于频繁，请稍后再试"
    502, 503, 504 -> "服务暂时不可用，请稍后重试"
    in 500..599 -> "服务器异常，请稍后重试"
    in 400..499 -> "请求失败，请稍后重试"
    else -> "网络请求失败，请稍后重试"
}

fun Throwable.errorMessage(
    default: String = "请求失败"
): String = when (this) {
    is ApiException -> {
        // Order is server text, then HTTP status text, then the code table, then the NETWORK or
        // default text. The "apiCode=" text that ApiException puts in place of absent server text
        // is not server text.
        message?.takeIf { it.isNotBlank() && it != "apiCode=$apiCode" }
            ?: errorCode?.let(::httpStatusMessage)
            ?: ErrorMessages.messageForCode(apiCode).takeIf { it.isNotBlank() }
            ?: when (apiCode) {
                "NETWORK" -> "网络异常，请检查网络后重试"
                else -> default
            }
    }
    is HttpException -> toApiException().errorMessage(default)
    else -> message?.takeIf { it.isNotBlank() } ?: default
}

/**
 * The calls above as members, for callers that write `ApiCalls.callForData { ... }`.
 */
object ApiCalls {
    suspend fun <T> callForData(block: suspend () -> ApiEnvelope<T>): T = api.callForData(block)

    suspend fun callForUnit(block: suspend () -> ApiEnvelope<*>) = api.callForUnit(block)

    suspend fun <T> callForNullable(block: suspend () -> ApiEnvelope<PagePayload<T>>): Pair<List<T>, Long> =
        api.callForNullable(block)

    suspend fun <T> callAndMapErrors(block: suspend () -> T): T = api.callAndMapErrors(block)

    fun errorMessage(error: Throwable, default: String = "请求失败"): String = error.errorMessage(default)
}
