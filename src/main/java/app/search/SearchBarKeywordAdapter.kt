/*
 * Converts SearchBarKeyword to and from JSON for Gson. read accepts null, a bare string or an
 * object. write always emits an object with a keyword field that the object path of read accepts,
 * so written values read back.
 */
package app.search

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class SearchBarKeywordAdapter : TypeAdapter<SearchBarKeyword>() {
    override fun read(reader: JsonReader): SearchBarKeyword {
        // Null and unexpected tokens are consumed and mapped to an empty keyword, which keeps the
        // reader positioned for the next value.
        return when (reader.peek()) {
            JsonToken.NULL -> {
                reader.nextNull()
                SearchBarKeyword()
            }
            JsonToken.STRING -> SearchBarKeyword(keyword = reader.nextString().trim())
            JsonToken.BEGIN_OBJECT -> readKeywordObject(reader)
            else -> {
                reader.skipValue()
                SearchBarKeyword()
            }
        }
    }

    override fun write(out: JsonWriter, value: SearchBarKeyword?) {
        writeKeywordObject(out, value)
    }

    fun readKeywordObject(reader: JsonReader): SearchBarKeyword {
        reader.beginObject()
        var keyword = ""
        var productId: String? = null
        var productType: Int? = null

        while (reader.hasNext()) {
            when (reader.nextName()) {
                "recommendCopy", "keyword", "copy", "hint", "name", "text", "word", "title", "content" -> {
                    val value = JsonHelpers.readString(reader)
                    val normalizedValue = value.orEmpty().trim()
                    if (keyword.isEmpty() && normalizedValue.isNotEmpty()) {
                        keyword = normalizedValue
                    }
                }
                "productId", "id" -> {
                    // A blank id becomes null, and a later productId or id key overwrites an
                    // earlier one.
                    productId = JsonHelpers.readString(reader)?.trim()?.takeIf { it.isNotEmpty() }
                }
                "productType" -> {
                    productType = JsonHelpers.readProductType(reader)
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        return SearchBarKeyword(
            keyword = keyword,
            productId = productId,
            productType = productType
        )
    }

    fun writeKeywordObject(out: JsonWriter, value: SearchBarKeyword?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.beginObject()
        out.name("keyword").value(value.keyword)
        // Null productId and productType are left out rather than written as JSON null.
        value.productId?.let { out.name("productId").value(it) }
        value.productType?.let { out.name("productType").value(it) }
        out.endObject()
    }
}
