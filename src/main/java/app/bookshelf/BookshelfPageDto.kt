package app.bookshelf

import api.NullableLongAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * =========================================================
 * 书架分页结果
 * =========================================================
 */
data class BookshelfPageDto(
    @SerializedName("list")
    val list: List<AppBookshelfItemDto> = emptyList(),

    @SerializedName("total")
    @JsonAdapter(NullableLongAdapter::class)
    val total: Long = 0
)
