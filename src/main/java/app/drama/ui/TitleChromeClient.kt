/*
 * Filters WebView page titles and passes accepted ones to a callback that can be swapped after
 * construction.
 */
package app.drama.ui

import android.webkit.WebChromeClient
import android.webkit.WebView

/** Forwards received page titles that pass [isSearchTerm] to [onDocumentTitle]. */
internal class TitleChromeClient(
   var onDocumentTitle: (String) -> Unit,
) : WebChromeClient() {
    override fun onReceivedTitle(
        view: WebView?,
        title: String?,
    ) {
        super.onReceivedTitle(view, title)

        // A null title becomes empty, and whitespace is trimmed before the check.
        val t = title?.trim().orEmpty()

        if (isSearchTerm(t)) {
            onDocumentTitle(t)
        }
    }
}
