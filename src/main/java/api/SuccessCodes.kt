/*
 * Holds the accepted success codes; the code is trimmed before the membership check.
 */
package api

object SuccessCodes {
    val successCodes: Set<String> = setOf(
        "00000",
        "0",
        "200"
    )
    fun isSuccess(code: String, successCodes: Set<String>): Boolean = code.trim() in successCodes
}
