/*
 * Gson model of one user message. Every field is nullable and defaults to null, so a missing JSON
 * key leaves that field null. Each SerializedName fixes the JSON key, so renaming a property does
 * not change the wire format.
 */
package app.feed

import com.google.gson.annotations.SerializedName

data class UserMessageApiVo(
    @SerializedName("messageId")
    val messageId: Long? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("content")
    val content: String? = null,
    @SerializedName("contentSummary")
    val contentSummary: String? = null,
    @SerializedName("messageType")
    val messageType: Int? = null,
    @SerializedName("readFlag")
    val readFlag: Int? = null,
    @SerializedName("messageSource")
    val messageSource: Int? = null,
    @SerializedName("coverUrl")
    val coverUrl: String? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("sendTime")
    val sendTime: String? = null,
    @SerializedName("jumpType")
    val jumpType: String? = null,
    @SerializedName("jumpTarget")
    val jumpTarget: String? = null,
    @SerializedName("action")
    val action: UserMessageAction? = null
)
