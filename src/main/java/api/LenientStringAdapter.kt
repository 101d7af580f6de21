/*
 * Gson adapter that reads any JSON scalar into a non-null String, so String fields still accept
 * numbers and booleans; on write, a null String is emitted as an empty string.
 */
package api

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import kotlin.math.floor

/**
 * 宽松 String 类型适配器：兼容后端返回字符串或数字。
 *
 * 策略：
 * - STRING：去空格后返回；
 * - NUMBER：若为整数且在 ±(2^53 - 1) 范围内则输出整数串（0 输出 "00000"），否则输出浮点串；
 * - BOOLEAN：转为 "true"/"false"；
 * - NULL：返回空字符串；
 * - 其他：跳过该值，返回空字符串。
 */
class LenientStringAdapter : TypeAdapter<String>() {
    override fun write(out: JsonWriter, value: String?) {
        out.value(value.orEmpty())
    }

    override fun read(reader: JsonReader): String {
        return when (reader.peek()) {
            JsonToken.NULL -> {
                reader.nextNull()
                ""
            }

            JsonToken.STRING -> reader.nextString().trim()

            JsonToken.NUMBER -> {
                // Numbers are read as Double, so a whole value like 42 would otherwise print as
                // "42.0"; the range check keeps the Long conversion exact, while 1.5 falls through
                // to "1.5".
                val n = reader.nextDouble()
                if (n == floor(n) && n >= -9.007199254740991E15 && n <= 9.007199254740991E15) {
                    val longValue = n.toLong()
                    if (longValue == 0L) "00000" else longValue.toString()
                } else {
                    n.toString()
                }
            }

            JsonToken.BOOLEAN -> reader.nextBoolean().toString()

            else -> {
                // 其他类型：跳过该值并返回空字符串。
                reader.skipValue()
                ""
            }
        }
    }
}
