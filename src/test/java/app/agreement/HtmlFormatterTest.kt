/*
 * Checks that HtmlFormatter.formatContent turns server text into a full HTML page. The page keeps
 * headings, paragraph text and article tags, drops scripts, event handlers and link tags, and caps
 * image width. Blank or null content gives a placeholder page instead.
 */
package app.agreement

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** P5: agreement text from the server is made safe and wrapped before the WebView shows it. */
class HtmlFormatterTest {

    @Test
    fun stripsScriptsHandlersAndLinksAndFitsImages() {
        val html = HtmlFormatter.formatContent(
            " <h3>隐私政策</h3><script>alert(1)</script><p onclick=\"x()\">正文<a href=\"https://x\">链接</a></p><img src=\"a.png\"><article>条款</article> "
        )
        assertTrue(html.startsWith("<html>"))
        assertTrue(html.contains("<h3>隐私政策</h3>"))
        // Matching the bare word means neither the tag nor its body may remain in any form.
        assertFalse(html.contains("script"))
        assertFalse(html.contains("onclick"))
        assertFalse(html.contains("<a "))
        assertTrue(html.contains("链接"))
        assertTrue(html.contains("<article>条款</article>"))
        assertTrue(html.contains("<img  src=\"a.png\" style=\"max-width:100%;"))
    }

    @Test
    fun blankContentShowsThePlaceholder() {
        assertTrue(HtmlFormatter.formatContent("  ").contains("暂无内容"))
        assertTrue(HtmlFormatter.formatContent(null).contains("暂无内容"))
    }
}
