/*
 * Immutable record of one system message; id, messageId, title, content and publishDate are
 * required, and the rest default to null or false.
 */
package app.message

data class SystemMessage(
    val id: String,
    val messageId: Long,
    val messageSource: Int? = null,
    val read: Boolean = false,
    val messageType: Int? = null,
    val title: String,
    val content: String,
    val publishDate: String,
    val bannerImageUrl: String? = null,
    val jumpType: String? = null,
    val jumpTarget: String? = null
)
