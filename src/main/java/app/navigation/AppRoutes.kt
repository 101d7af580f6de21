/*
 * Builds navigation route strings. Each function puts ids into path segments and optional values
 * into a query string. Most user-supplied text is run through Uri.encode, and defaults are filled
 * in or empty optionals dropped, so callers never assemble routes themselves.
 */
package app.navigation

import android.net.Uri

/**
 * 路由路径生成器：统一封装路由拼装、URL 编码、默认值补齐。
 */
object AppRoutes {
    /** Route of the main page (tabs). */
    const val HOME = "main"

    fun homePath(): String = HOME

    fun loginRoute(): String = loginPath()

    /** Phone verification for resetting the minor-mode password. */
    fun phoneBindPath(): String = verifyPhonePath()

    fun walletPath(type: String, coinMoney: String?, cashMoney: String?): String =
        accountDetailsPath(type, coinMoney, cashMoney)

    fun accountDetailsPath(tab: String, coinBalance: String?, cashBalance: String?): String {
        // Only tab is required and it is not encoded. A balance is appended only when it is
        // non-blank after trimming, so ("coin", " 12.5 ", null) yields
        // account_details?tab=coin&coinBalance=12.5.
        val q = mutableListOf("tab=$tab")
        coinBalance?.trim()?.takeIf { it.isNotEmpty() }?.let { q.add("coinBalance=${Uri.encode(it)}") }
        cashBalance?.trim()?.takeIf { it.isNotEmpty() }?.let { q.add("cashBalance=${Uri.encode(it)}") }
        return "account_details?${q.joinToString("&")}"
    }

    fun agreementDetailPath(agreementCode: String, title: String): String {
        return "agreement_detail/${Uri.encode(agreementCode)}?title=${Uri.encode(title)}"
    }

    fun comicCatalogPath(comicId: String, chapterId: String, isSerializing: Int?): String {
        val route = "comic_catalog/${Uri.encode(comicId)}"
        // A blank chapterId is sent as an empty value, so the key is always present, and a null
        // isSerializing becomes -1: ("7", " ", null) gives
        // comic_catalog/7?chapterId=&isSerializing=-1.
        val safeChapterId = if (chapterId.isBlank()) "" else chapterId
        val isSerializingValue = isSerializing?.toString() ?: "-1"
        return "$route?chapterId=${Uri.encode(safeChapterId)}&isSerializing=$isSerializingValue"
    }

    fun comicDetailPath(comicId: String, chapterId: String = ""): String {
        val encodedComicId = Uri.encode(comicId)
        // A blank chapterId leaves out the query entirely instead of sending an empty value.
        return if (chapterId.isBlank()) {
            "comic_detail/$encodedComicId"
        } else {
            val encodedChapterId = Uri.encode(chapterId)
            "comic_detail/$encodedComicId?chapterId=$encodedChapterId"
        }
    }

    fun comicReaderEndPath(comicId: String, finishedChapterId: String): String {
        val base = "comic_reader_end/${Uri.encode(comicId)}"
        return if (finishedChapterId.isBlank()) base else "$base?finishedChapterId=${Uri.encode(finishedChapterId)}"
    }

    fun comicReaderPath(comicId: String, chapterId: String): String {
        val encodedComicId = Uri.encode(comicId)
        // Here only an exactly empty chapterId drops the query; a whitespace-only id is encoded
        // and kept, and drama paths behave the same way with episodeId.
        return if (chapterId.isEmpty()) {
            "comic_reader/$encodedComicId"
        } else {
            val encodedChapterId = Uri.encode(chapterId)
            "comic_reader/$encodedComicId?chapterId=$encodedChapterId"
        }
    }

    fun comicReportPath(comicId: String): String {
        return "comic_report/${Uri.encode(comicId)}"
    }

    fun dramaPlayerPath(workId: String, episodeId: String): String {
        val encodedWorkId = Uri.encode(workId)
        return if (episodeId.isEmpty()) {
            "drama_player/$encodedWorkId"
        } else {
            "drama_player/$encodedWorkId?episodeId=${Uri.encode(episodeId)}"
        }
    }

    fun loginPath(goHome: Boolean = false): String {
        // goHome always appears in the query, as true or false.
        return "login?goHome=$goHome"
    }

    fun minorModePasswordPath(mode: String): String {
        // mode is placed into the path without encoding, as in phoneBindChangePath.
        return "minor_mode_password/$mode"
    }

    fun phoneBindChangePath(mode: String): String {
        return "phone_bind_change/$mode"
    }

    fun rankingsPath(slotCode: String?): String {
        // A null or blank slotCode falls back to girl, so the query always carries a value.
        val abilityCode = slotCode?.trim()?.takeIf { it.isNotEmpty() } ?: "girl"
        return "rankings?slotCode=${Uri.encode(abilityCode)}"
    }

    fun secondaryCategoryPath(
        groupCategoryId: String,
        groupTitle: String,
        selectedTagId: String,
        selectedTagName: String,
    ): String {
        // The group id and title are path segments, so encoding stops a '/' in a title from adding
        // a segment.
        return "secondary_category/${Uri.encode(groupCategoryId)}/${Uri.encode(groupTitle)}" +
            "?selectedId=${Uri.encode(selectedTagId)}&selectedName=${Uri.encode(selectedTagName)}"
    }

    fun verifyPhonePath(purpose: String = "minor_reset"): String {
        // purpose is not encoded and defaults to minor_reset, which phoneBindPath relies on.
        return "verify_phone?purpose=$purpose"
    }

    fun webviewPath(title: String, url: String): String {
        return "webview?title=${Uri.encode(title)}&url=${Uri.encode(url)}"
    }

    fun workListPath(moduleId: String, title: String): String {
        return "work_list/${Uri.encode(moduleId)}/${Uri.encode(title)}"
    }
}
