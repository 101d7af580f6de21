/*
 * Splits a text into normal and highlighted spans for a keyword by scanning left to right for
 * case-insensitive matches. Both styles share the same size and weight, so only the color differs.
 */
package app.search

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit

/**
 * 构造带关键词高亮的文本。
 *
 * 忽略大小写查找关键词并返回 AnnotatedString，命中部分使用高亮样式，
 * 其余部分使用普通样式。
 *
 * @param fullText 完整原始文本。
 * @param query 需要高亮展示的关键词。
 * @param highlightColor 命中关键词的高亮颜色。
 * @param normalColor 非命中文本使用的普通颜色。
 * @param fontSize 文本字号。
 * @param fontWeight 文本字重。
 * @return 带分段样式的 AnnotatedString。
 */
internal fun highlightText(
    fullText: String,
    query: String,
    highlightColor: Color,
    normalColor: Color,
    fontSize: TextUnit,
    fontWeight: FontWeight
): AnnotatedString {
    // Trimming means that spaces around the query never block a match.
    val target = query.trim()
    val normalStyle = SpanStyle(color = normalColor, fontSize = fontSize, fontWeight = fontWeight)
    val highlightStyle = SpanStyle(color = highlightColor, fontSize = fontSize, fontWeight = fontWeight)
    if (target.isEmpty()) {
        return buildAnnotatedString { withStyle(normalStyle) { append(fullText) } }
    }

    return buildAnnotatedString {
        var searchStart = 0
        while (searchStart < fullText.length) {
            val index = fullText.indexOf(target, startIndex = searchStart, ignoreCase = true)
            if (index < 0) {
                withStyle(normalStyle) {
                    append(fullText.substring(searchStart))
                }
                break
            }
            if (index > searchStart) {
                withStyle(normalStyle) {
                    append(fullText.substring(searchStart, index))
                }
            }
            withStyle(highlightStyle) {
                // The slice comes from fullText, so highlighted text keeps the text's own casing
                // rather than the query's.
                append(fullText.substring(index, index + target.length))
            }
            // Matches never overlap. For fullText "Abcabc" and query "bc" the spans are A, bc, a,
            // bc, and the loop ends at length 6 with no trailing normal span.
            searchStart = index + target.length
        }
    }
}
