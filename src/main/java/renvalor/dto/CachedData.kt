package renvalor.dto

import com.google.gson.annotations.SerializedName

/**
 * 漫剧播放进度上报：作品 ID、章节 ID，playTime 为已播放秒数，delta 为距上次上报新增的秒数
 */
data class CachedData(
    @SerializedName("productId") val productId: Long,
    @SerializedName("chapterId") val chapterId: Long,
    @SerializedName("playTime") val playTime: Int,
    @SerializedName("delta") val delta: Int,
)
