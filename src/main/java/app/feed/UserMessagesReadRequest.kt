/*
 * Gson request body carrying message ids and a nullable messageSource.
 */
package app.feed

import com.google.gson.annotations.SerializedName

data class UserMessagesReadRequest(
    @SerializedName("messageIds")
    val messageIds: List<Long>,
    @SerializedName("messageSource")
    val messageSource: Int?
)
