/*
 * Holds a module header as Gson reads it, where the optional detail object carries the "view all"
 * fields.
 */
package app.home

import com.google.gson.annotations.SerializedName

/** 模块头部：detail 给出“查看全部”的标题与跳转类型。 */
data class ChannelHeader(
    @SerializedName("detail")
    val detail: Detail? = null,
) {
    /**
     * Either field is null when its JSON key is missing.
     */
    data class Detail(
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("sectionName")
        val sectionName: String? = null,
    )
}
