/*
 * Gson request body for a product complaint: numeric product id, complaint type, description, and
 * an optional chapter note and screenshot list.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

data class ProductReportRequest(
    @SerializedName("productId")
    val productId: Long,
    @SerializedName("complaintType")
    val complaintType: Int,
    @SerializedName("description")
    val description: String,
    @SerializedName("chapterDesc")
    val chapterDesc: String?,
    @SerializedName("screenshotBase64List")
    val screenshotBase64List: List<String>?,
)
