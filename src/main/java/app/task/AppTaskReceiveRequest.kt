/*
 * Request body in which every identifier is nullable and defaults to null. The three Long ids are
 * annotated with NullableLongAdapter, while cycleKey is a plain string handled by Gson's default
 * serialization.
 */
package app.task

import api.NullableLongAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class AppTaskReceiveRequest(
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("stageReportId") val stageReportId: Long? = null,
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("relationId") val relationId: Long? = null,
    @JsonAdapter(NullableLongAdapter::class)
    @SerializedName("taskSubId") val taskSubId: Long? = null,
    @SerializedName("cycleKey") val cycleKey: String? = null
)
