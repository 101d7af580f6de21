package api

/**
 * API 层抛出的异常，包含业务错误码与可读文案。
 * 未提供文案时使用 `apiCode=<apiCode>` 作为异常信息。
 *
 * @property apiCode 业务错误码
 * @property errorCode 后端透出的数字错误码（若无则为 null）
 */
class ApiException(
    val apiCode: String,
    message: String?,
    val errorCode: Int? = null
) : Exception(message ?: "apiCode=$apiCode")
