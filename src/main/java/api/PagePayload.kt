/*
 * Holds one page of results for requirePage; missing fields default to an empty list and a total
 * of zero.
 */
package api

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class PagePayload<T>(
    @SerializedName("list") val list: List<T> = emptyList(),
    @SerializedName("total") @JsonAdapter(NullableLongAdapter::class) val total: Long = 0, // 返回的总数量
) {
    override fun toString(): String = "DukeApiPagePayload(list=$list, total=$total)"
}
