/*
 * Reads any JSON value into a nullable String for Gson, turning blank strings, nulls, booleans,
 * objects and arrays into null, and writes a String back as a JSON string or JSON null.
 */
package api

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * String TypeAdapter
 * 
 * 将数字和字符串都解析为 String，忽略其他类型
 * 
 * 处理的 JSON 类型：
 * - STRING: trim 后的字符串，空字符串返回 null
 * - NUMBER: 整数值转为 long 的字符串，否则为 double 的字符串
 * - NULL 及其他类型（BOOLEAN, OBJECT, ARRAY 等）: 跳过并返回 null
 */
class StringTypeAdapter : TypeAdapter<String>() {
    @Throws(IOException::class)
    override fun read(reader: JsonReader): String? {
        val token = reader.peek()
        return when (token) {
            JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            JsonToken.STRING -> {
                val v = reader.nextString().trim()
                if (v.isEmpty()) null else v
            }
            JsonToken.NUMBER -> {
                val d = reader.nextDouble()
                val l = d.toLong()
                // Whole numbers lose their decimal part, for example 3.0 becomes 3, so "3" is
                // returned, while 2.5 becomes 2, so "2.5" is kept.
                if (d == l.toDouble()) l.toString() else d.toString()
            }
            else -> {
                // skipValue consumes the whole object or array, so the reader stays lined up on
                // the next value.
                reader.skipValue()
                null
            }
        }
    }

    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: String?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value)
        }
    }
}
