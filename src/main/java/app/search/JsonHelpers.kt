package app.search

import api.StringTypeAdapter
import com.google.gson.stream.JsonReader

/**
 * Single-value reads for hand-written Gson adapters (SearchBarKeywordAdapter).
 */
object JsonHelpers {

    private val stringAdapter = StringTypeAdapter()

    /** Strings and numbers as trimmed text; blank, null and other tokens give null. */
    fun readString(reader: JsonReader): String? = stringAdapter.read(reader)

    /** A number or numeric string as Int; anything else gives null. */
    fun readProductType(reader: JsonReader): Int? = readString(reader)?.toDoubleOrNull()?.toInt()
}
