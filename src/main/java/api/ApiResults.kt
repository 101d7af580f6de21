/*
 * Checks an envelope's code against the success set. On failure it passes the code and reason to
 * UserSessionHelper.initOnBlankCode, then throws ApiException. requireData may return null data,
 * requireNonNullData also throws on null data, and requirePage splits a page into its list and
 * total.
 */
package api

fun <T> ApiEnvelope<T>.requireSuccess(
    successCodes: Set<String> = SuccessCodes.successCodes,
): ApiEnvelope<T> {
    if (!SuccessCodes.isSuccess(code, successCodes)) {
        // Blank error text becomes null, so the exception carries no empty message.
        val reason = errorText.ifBlank { null }
        UserSessionHelper.initOnBlankCode(code, reason)
        throw ApiException(
            apiCode = code,
            message = reason,
        )
    }
    return this
}

fun <T> ApiEnvelope<T>.requireData(
    successCodes: Set<String> = SuccessCodes.successCodes,
): T? {
    if (!SuccessCodes.isSuccess(code, successCodes)) {
        val reason = errorText.ifBlank { null }
        UserSessionHelper.initOnBlankCode(code, reason)
        throw ApiException(
            apiCode = code,
            message = reason,
        )
    }
    return data
}

/**
 * A null payload in a success envelope throws with that success code, such as 00000.
 */
fun <T> ApiEnvelope<T>.requireNonNullData(
    successCodes: Set<String> = SuccessCodes.successCodes,
): T = requireData(successCodes)
    ?: throw ApiException(
        apiCode = code,
        message = errorText.ifBlank { "data 为空" },
    )

fun <T> ApiEnvelope<PagePayload<T>>.requirePage(
    successCodes: Set<String> = SuccessCodes.successCodes,
): Pair<List<T>, Long> {
    val p = requireNonNullData(successCodes)
    return p.list to p.total
}

/**
 * The unwrapping above as members, for callers that write `ApiResults.requireData(envelope)`.
 */
object ApiResults {
    fun <T> requireData(envelope: ApiEnvelope<T>): T = envelope.requireNonNullData()

    fun <T> requireNullableData(envelope: ApiEnvelope<T>): T? = envelope.requireData()

    fun <T> requireDataOrNull(envelope: ApiEnvelope<T>): T? = envelope.requireData()

    /** A success with null data gives an empty list. */
    fun <T> requireList(envelope: ApiEnvelope<List<T>>): List<T> = envelope.requireData().orEmpty()
}
