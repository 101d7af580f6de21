package app.search

import api.StringTypeAdapter
import com.google.gson.stream.JsonReader

/**
 * Lenient field readers for hand-written Gson adapters. Each call consumes one value.
 */
internal object JsonHelpers {
    /** A string (trimmed) or a number as text; null, blank text and any other value read as null. */
    fun readString(reader: JsonReader): String? = StringTypeAdapter().read(reader)

    /** The product type, given as a number or as numeric text; anything else reads as null. */
    fun readProductType(reader: JsonReader): Int? = readString(reader)?.toIntOrNull()
}
