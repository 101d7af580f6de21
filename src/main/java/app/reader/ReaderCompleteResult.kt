/*
 * Gson-mapped reply whose accepted flag stays null when the JSON omits it.
 */
package app.reader

import com.google.gson.annotations.SerializedName

data class ReaderCompleteResult(
    @SerializedName("accepted") val accepted: Boolean? = null
)
