package app.update

import com.google.gson.annotations.SerializedName

/**
 * 版本更新配置 DTO（后端响应数据）
 * 
 * 包含版本号、强制更新标志、下载地址等信息。
 * 
 * 字段说明：
 * - needUpdate: 是否需要更新（null 时视为 false，通过 isNeedUpdate 获取）
 * - forceUpdate: 是否强制更新（null 时视为 false），使用 isForceUpdate 获取
 * - latestVersion: 最新版本号（例如 "1.2.3"），使用 updateMessage 格式化显示
 * - minSupportedVersion: 最低支持版本（可选）
 * - downloadUrl: 下载链接，使用 trimmedDownloadUrl 获取（自动 trim）
 * - updateTitle: 更新标题，使用 displayTitle 获取（空白时返回默认值）
 * - updateContent: 更新日志（换行）
 */
data class AppVersionConfigDto(
    @SerializedName("needUpdate")
    private val needUpdate: Boolean? = null,
    @SerializedName("forceUpdate")
    private val forceUpdate: Boolean? = null,
    @SerializedName("latestVersion")
    private val latestVersion: String? = null,
    @SerializedName("minSupportedVersion")
    private val minSupportedVersion: String? = null,
    @SerializedName("downloadUrl")
    private val downloadUrl: String? = null,
    @SerializedName("updateTitle")
    private val updateTitle: String? = null,
    @SerializedName("updateContent")
    private val updateContent: String? = null,
) {
    /**
     * 获取更新标题（空白时返回默认值）
     */
    val displayTitle: String
        get() = updateTitle?.trim()?.takeIf { it.isNotEmpty() } ?: "发现新版本"
    
    /**
     * 是否需要更新（null 时视为 false）
     */
    val isNeedUpdate: Boolean
        get() = needUpdate == true
    
    /**
     * 是否强制更新
     */
    val isForceUpdate: Boolean
        get() = forceUpdate == true
    
    /**
     * 获取下载链接（自动 trim）
     */
    val trimmedDownloadUrl: String
        get() = this.downloadUrl?.trim() ?: ""

    /**
     * 获取更新提示消息（格式化版本号和更新内容）
     */
    val updateMessage: String
        get() {
            // A missing value and a blank value are treated alike, so only emptiness decides the
            // branch.
            val content = updateContent?.trim() ?: ""
            // A blank version counts as absent, so no "版本" line appears without a number.
            val versionName = this.latestVersion?.trim()?.takeIf { it.isNotEmpty() }
            return when {
                // Example: version " 1.2.3 " and content "Fixes" give "版本 1.2.3", a blank line,
                // then "Fixes".
                content.isNotEmpty() && versionName != null -> "版本 $versionName\n\n$content"
                content.isNotEmpty() -> content
                versionName != null -> "版本 $versionName"
                else -> "有新版本可用，建议立即更新"
            }
        }
}
