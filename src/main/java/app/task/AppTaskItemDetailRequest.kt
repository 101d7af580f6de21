package app.task

import com.google.gson.annotations.SerializedName

/**
 * 签到请求：签到类型
 */
data class AppTaskItemDetailRequest(
    @SerializedName("signInType") val signInType: Int
)
