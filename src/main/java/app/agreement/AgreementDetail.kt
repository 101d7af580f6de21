package app.agreement

import com.google.gson.annotations.SerializedName

/**
 * 协议/政策详情。
 * API 返回字段名使用驼峰 (agreementCode, title, version, content, publishTime)。
 */
data class AgreementDetail(
    @SerializedName("agreementCode") val agreementCode: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("version") val version: String? = null,
    @SerializedName("content") val content: String? = null,
    @SerializedName("publishTime") val publishTime: String? = null,
)
