package app.network

import api.ApiException
import api.errorMessage

/**
 * Maps a failed request to how a page reports it: a toast or an alert dialog, and whether the page
 * closes afterwards.
 */
object ErrorMapper {

    enum class ErrorAction { None, ClosePanel }

    class MappedError(
        private val text: String,
        private val alert: Boolean,
        private val nextAction: ErrorAction,
    ) {
        fun message(): String = text
        fun isAlert(): Boolean = alert
        fun action(): ErrorAction = nextAction
    }

    fun map(error: Throwable): MappedError {
        if (error !is ApiException) {
            return MappedError(error.errorMessage("提交失败"), false, ErrorAction.None)
        }
        return when {
            // The work is gone: nothing more can be done on this page.
            error.apiCode.trim() == "2101" -> MappedError("内容已不存在", false, ErrorAction.ClosePanel)
            // Transport, parse and HTTP failures are transient and only toasted.
            error.apiCode == "NETWORK" || error.apiCode == "PARSE" || error.errorCode != null ->
                MappedError(error.errorMessage("提交失败"), false, ErrorAction.None)
            // Any other answer from the server carries a reason the user should read.
            else -> MappedError(error.errorMessage("提交失败"), true, ErrorAction.None)
        }
    }
}
