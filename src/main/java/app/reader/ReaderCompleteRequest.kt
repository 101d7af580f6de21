/*
 * JSON body that names a request by id and gives a watch duration in seconds.
 */
package app.reader

import com.google.gson.annotations.SerializedName

data class ReaderCompleteRequest(
    @SerializedName("requestId") val requestId: String,
    @SerializedName("watchDurationSec") val watchDurationSec: Int
)
