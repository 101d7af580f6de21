/*
 * Gson model of an unread count; a missing key leaves 0.
 */
package app.feed

import com.google.gson.annotations.SerializedName

data class UserMessagesUnreadCountDto(
    @SerializedName("unreadCount")
    val unreadCount: Long = 0L
)
