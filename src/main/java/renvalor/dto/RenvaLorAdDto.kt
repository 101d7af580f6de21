/*
 * Describes one ad slot, parsed by Gson as an element of RenvaLorDto.ads; every field is nullable,
 * so a missing key leaves null.
 */
package renvalor.dto

import com.google.gson.annotations.SerializedName

/**
 * SerializedName pins each key, so properties can be renamed without changing the JSON.
 */
@Suppress("PropertyName")
data class RenvaLorAdDto(
    @SerializedName("placementId")
    val placementId: String? = null,
    @SerializedName("adPlacementType")
    val adPlacementType: Int? = null,
    @SerializedName("adPlatform")
    val adPlatform: Int? = null,
    @SerializedName("adUnitId")
    val adUnitId: String? = null,
    @SerializedName("requestId")
    val requestId: String? = null,
    @SerializedName("minWatchSeconds")
    val minWatchSeconds: Int? = null,
    @SerializedName("priority")
    val priority: Int? = null
)
