package app.drama.ui

/**
 * 敏感权限行
 */
data class SensitivePermissionRow(
    val checkPermission: String?,
    val title: String,
    val description: String
)
