/*
 * Builds a comic's share title, summary and page link from its id and optional detail, then hands
 * them to the WeChat sharer, the QQ sharer or the clipboard. Every action recomputes these three
 * values on each call, so the class holds no state.
 */
package app.drama.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import app.catalog.ProductDetailDto
import app.catalog2.DramaMapper
import app.common.Toaster
import app.payment.alipay.BidInitializer
import app.payment.alipay.QqConnectManager

/**
 * 作品分享面板（详情页、阅读页）的动作：微信好友 / 朋友圈、QQ、复制链接。
 */
internal object ComicShareActions {

    /** The work's share page. */
    fun shareLink(comicId: String): String = "https://api.example/share/comic/${comicId.trim()}"

    /**
     * A null detail, a null name or a name of only spaces all fall back to "好看的漫画", because the
     * name is trimmed before the emptiness check.
     */
    private fun title(detail: ProductDetailDto?): String = detail?.name?.trim().orEmpty().ifEmpty { "好看的漫画" }

    /**
     * DramaMapper's description wins; the trimmed recommendCopy is used only when that description
     * is empty, and the summary can still end up empty.
     */
    private fun summary(detail: ProductDetailDto?): String =
        DramaMapper.getDescription(detail).ifEmpty { detail?.recommendCopy?.trim().orEmpty() }

    fun shareToWeChat(activity: Activity, comicId: String, detail: ProductDetailDto?, toTimeline: Boolean) {
        BidInitializer.shareWebPage(activity, title(detail), summary(detail), shareLink(comicId), toTimeline)
    }

    fun shareToQq(activity: Activity, comicId: String, detail: ProductDetailDto?) {
        QqConnectManager.shareToQq(activity, title(detail), summary(detail), shareLink(comicId), DramaMapper.cleanCoverUrl(detail))
    }

    fun copyLink(context: Context, comicId: String, detail: ProductDetailDto?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is the title, and the copied text is the title, one space, then the link,
        // so whatever is pasted carries the work's name.
        clipboard.setPrimaryClip(ClipData.newPlainText(title(detail), "${title(detail)} ${shareLink(comicId)}"))
        Toaster.show(context, "链接已复制")
    }
}
