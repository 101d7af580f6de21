/*
 * Holds one batch of ProductWork items plus paging state. The class-level adapter sends all Gson
 * reading through AppGuessYouLikeDeserializer, so the SerializedName names are not used when
 * reading.
 */
package app.catalog

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

@JsonAdapter(AppGuessYouLikeDeserializer::class)
data class AppGuessYouLikeDto(
    @SerializedName("list")
    val list: List<ProductWork>? = null,
    @SerializedName("batchIndex")
    val batchIndex: Int? = null,
    @SerializedName("nextBatchIndex")
    val nextBatchIndex: Int? = null,
    @SerializedName("hasMore")
    val hasMore: Boolean? = null,
)
