/*
 * Builds agreement text in which linked spans carry a string annotation tagged agreement_link
 * holding a service key and title joined by '|', and renders it with ClickableText. On a tap, the
 * character offset is checked for such an annotation, the key is split back into its two parts,
 * and onOpenAgreement receives them; taps on plain text or on a link with a blank service key do
 * nothing.
 */
package app.ui

import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import app.agreement.AgreementLinks

@Composable
internal fun AgreementLinkedText(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle.Default,
    color: Color = Color.Unspecified,
    onOpenAgreement: (String, String) -> Unit,
) {
    // An explicit color overrides the style's color; Unspecified leaves the style untouched.
    val textStyle = if (color != Color.Unspecified) {
        style.merge(TextStyle(color = color))
    } else {
        style
    }
    ClickableText(
        text = text,
        modifier = modifier,
        style = textStyle,
        onClick = { offset -> handleLinkClick(text, onOpenAgreement, offset) },
    )
}

private fun handleLinkClick(
    text: AnnotatedString,
    onOpenAgreement: (String, String) -> Unit,
    offset: Int,
) {
    // The range offset to offset+1 selects annotations covering the tapped character; if several
    // overlap, the first one wins.
    val link = text
        .getStringAnnotations(tag = "agreement_link", start = offset, end = offset + 1)
        .firstOrNull()
        ?.item
        ?.let(::parseLinkKey)
    if (link != null) {
        onOpenAgreement(link.first, link.second)
    }
}

private fun AnnotatedString.Builder.appendAgreementLink(
    serviceKey: String,
    title: String,
    content: String,
    color: Color,
) {
    // The annotation is pushed before the style and popped after it, so both cover exactly the
    // appended content.
    pushStringAnnotation(tag = "agreement_link", annotation = makeLinkKey(serviceKey, title))
    val styleIndex = pushStyle(SpanStyle(color = color))
    // The finally block pops the style even if append throws, keeping the builder's style stack
    // balanced.
    try {
        append(content)
    } finally {
        pop(styleIndex)
    }
    pop()
}

internal fun buildAgreementLinkOnly(color: Color): AnnotatedString {
    return buildAnnotatedString {
        append("")
        appendAgreementLink(
            serviceKey = AgreementLinks.serviceKey(),
            title = "",
            content = "",
            color = color,
        )
    }
}

/**
 * Both builders place the user agreement link before the privacy link, each added through
 * appendAgreementLink.
 */
internal fun buildWelcomeText(color: Color): AnnotatedString {
    return buildAnnotatedString {
        append("尊敬的读刻漫画用户\n\n")
        append("欢迎使用读刻漫画！我们非常重视您的个人信息和隐私保护。为了更好地保障您的权益，请您在使用我们的服务前，仔细阅读")
        appendAgreementLink(
            serviceKey = AgreementLinks.userAgreementKey(),
            title = "",
            content = "《用户协议》",
            color = color,
        )
        append("")
        appendAgreementLink(
            serviceKey = AgreementLinks.privacyKey(),
            title = "",
            content = "",
            color = color,
        )
        append("，以上协议将帮助您了解我们为您提供的服务、我们如何处理个人信息及您的权利义务等内容。")
    }
}

internal fun buildAgreementText(
    prefix: String = "我已阅读并同意",
    color: Color,
    suffix: String = "",
): AnnotatedString {
    return buildAnnotatedString {
        append(prefix)
        appendAgreementLink(
            serviceKey = AgreementLinks.userAgreementKey(),
            title = "",
            content = "《用户协议》",
            color = color,
        )
        append("")
        appendAgreementLink(
            serviceKey = AgreementLinks.privacyKey(),
            title = "",
            content = "",
            color = color,
        )
        if (suffix.isNotEmpty()) {
            append(suffix)
        }
    }
}

private fun makeLinkKey(serviceKey: String, title: String): String = "$serviceKey|$title"

/**
 * Only the first two '|'-separated parts are read; a key without '|' gives an empty title, and a
 * blank service key gives null.
 */
private fun parseLinkKey(key: String): Pair<String, String>? {
    val serviceKey = key.split('|').getOrNull(0).orEmpty()
    val title = key.split('|').getOrNull(1).orEmpty()
    return if (serviceKey.isBlank()) null else serviceKey to title.ifBlank { "" }
}
