/*
 * Converts a message-API record into a `SystemMessage`, or null when it lacks a `messageId` or a
 * non-blank title. The description prefers the summary over the full content and is stripped of
 * HTML. The jump fields fall back to the nested action object, and the publish date is cut to its
 * first 10 characters.
 */
package app.feed

import app.account.ProfileStore
import app.message.SystemMessage

/**
 * Returns the first 10 characters when the trimmed value has at least 10. Shorter values come back
 * whole: a 19-character value keeps 10 characters, and a 7-character value stays 7.
 */
private fun normalizeCode(raw: String?): String {
    val value = raw?.trim().orEmpty()
    if (value.isEmpty()) return ""
    val sliced = value.take(10)
    return sliced.takeIf { it.length == 10 } ?: value
}

private fun stripHtml(raw: String): String {
    if (raw.isEmpty()) return ""
    // Tags are removed before entities are decoded, and "&amp;" is decoded last, so "&amp;nbsp;"
    // ends as the literal "&nbsp;".
    val noTags = raw.replace(Regex("<[^>]+>"), "")
    val entitiesApplied = noTags
        .replace("&nbsp;", " ")
        .replace("&amp;", "&")
    // 合并连续空白
    return entitiesApplied.replace(Regex("\\s+"), " ").trim()
}

/**
 * A blank summary such as "   " falls back to the content. When both are null, the result is "".
 */
private fun pickDescription(content: String?, contentSummary: String?): String {
    val from = contentSummary?.trim()?.takeIf { it.isNotEmpty() } ?: content?.trim().orEmpty()
    return stripHtml(from)
}

/**
 * A null result lets `mapNotNull` in `ItemRepository` drop the record.
 */
internal fun UserMessageApiVo.toItem(): SystemMessage? {
    val id = messageId ?: return null
    val title = title?.trim().orEmpty()
    if (title.isEmpty()) return null
    val cover = ProfileStore.buildAvatarUrl(coverUrl?.trim())
    val description = pickDescription(content, contentSummary)
    // jumpType / jumpTarget 为空时回退到 jumpAction 对象
    val action = jumpType?.trim()?.takeIf { it.isNotEmpty() }
        ?: this.action?.type?.trim()?.takeIf { it.isNotEmpty() }
    val jump = jumpTarget?.trim()?.takeIf { it.isNotEmpty() }
        ?: this.action?.target?.trim()?.takeIf { it.isNotEmpty() }
    return SystemMessage(
        id = id.toString(),
        messageId = id,
        messageSource = messageSource,
        read = readFlag == 1,
        messageType = messageType,
        title = title,
        content = description,
        publishDate = normalizeCode(createTime ?: sendTime),
        bannerImageUrl = cover,
        jumpType = action,
        jumpTarget = jump,
    )
}
