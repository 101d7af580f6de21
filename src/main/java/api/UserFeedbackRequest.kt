package api

import com.google.gson.annotations.SerializedName

/**
 * 用户反馈请求
 */
data class UserFeedbackRequest(
    @SerializedName("description")
    val description: String,
    
    @SerializedName("contact")
    val contact: String,
    
    @SerializedName("images")
    val images: List<String>?
)
