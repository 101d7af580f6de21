/*
 * Gson adapter that reads any JSON value as a Long. It maps null, unparseable strings and
 * non-scalar tokens to 0, and writes a null value back as JSON null.
 */
package api

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * 数字适配器，兼容 null、空串与字符串数字，无法解析时读作 0
 */
class NullableLongAdapter : TypeAdapter<Long?>() {
    override fun write(out: JsonWriter, value: Long?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.value(value)
    }

    override fun read(reader: JsonReader): Long {
        val token = reader.peek()
        return when (token) {
            JsonToken.NULL -> {
                reader.nextNull()
                0L
            }

            // Reads through a double, so any fraction is cut off: 3.9 becomes 3.
            JsonToken.NUMBER -> reader.nextDouble().toLong()
            JsonToken.STRING -> {
                val raw = reader.nextString()
                // Only whole-number text parses after trimming: " 42 " gives 42, while "3.5" gives
                // 0.
                raw.trim().toLongOrNull() ?: 0L
            }

            else -> {
                reader.skipValue()
                0L
            }
        }
    }
}
