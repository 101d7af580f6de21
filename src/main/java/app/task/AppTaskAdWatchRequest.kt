/*
 * Gson request body in which relationId is required and bizId and actionType may be null.
 */
package app.task

import com.google.gson.annotations.SerializedName

data class AppTaskAdWatchRequest(
    @SerializedName("relationId") val relationId: Long,
    @SerializedName("bizId") val bizId: String?,
    @SerializedName("actionType") val actionType: Int?
)
