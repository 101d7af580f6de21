/*
 * Turns JSON into AppGuessYouLikeDto and accepts three shapes: JSON null, a bare array of
 * ProductWork, or an object with list and paging fields. Paging fields are looked up under
 * camelCase keys first and then snake_case keys, and they tolerate mixed primitive types. List
 * items go back through the Gson context.
 */
package app.catalog

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class AppGuessYouLikeDeserializer : JsonDeserializer<AppGuessYouLikeDto> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): AppGuessYouLikeDto {
        if (json.isJsonNull) {
            return AppGuessYouLikeDto()
        }
        // A bare array counts as the first batch. Three items give batchIndex 0, nextBatchIndex 1
        // and hasMore true, while an empty array gives 0, 0 and false.
        if (json.isJsonArray) {
            val list = json.parseList(context)
            return AppGuessYouLikeDto(
                list = list,
                batchIndex = 0,
                nextBatchIndex = if (list.isNotEmpty()) 1 else 0,
                hasMore = list.isNotEmpty(),
            )
        }
        // Any other primitive makes asJsonObject throw. A missing list key yields an empty list,
        // but missing paging keys stay null.
        val obj = json.asJsonObject
        val listJson = obj.get("list")
        val list = listJson?.parseList(context) ?: emptyList()
        return AppGuessYouLikeDto(
            list = list,
            batchIndex = obj.parseInt("batchIndex", "batch_index"),
            nextBatchIndex = obj.parseInt("nextBatchIndex", "next_batch_index"),
            hasMore = obj.parseBoolean("hasMore", "has_more"),
        )
    }

    /**
     * The TypeToken keeps the element type so ProductWork's own mapping applies, and a null result
     * becomes an empty list.
     */
    fun JsonElement.parseList(context: JsonDeserializationContext): List<ProductWork> {
        if (isJsonNull) return emptyList()
        return context.deserialize<List<ProductWork>>(
            this,
            object : TypeToken<List<ProductWork>>() {}.type,
        ) ?: emptyList()
    }

    /**
     * Returns the first usable value across names in order and skips missing, null, non-primitive
     * or unmatched entries. Any nonzero number means true, so 2 gives true; strings match 1, 0,
     * true or false, ignoring case and spaces.
     */
    fun JsonObject.parseBoolean(vararg names: String): Boolean? {
        for (name in names) {
            val el = get(name) ?: continue
            if (el.isJsonNull) continue
            if (!el.isJsonPrimitive) continue
            val p = el.asJsonPrimitive
            when {
                p.isBoolean -> return p.asBoolean
                p.isNumber -> return p.asInt != 0
                p.isString -> when (p.asString.trim().lowercase()) {
                    "1", "true" -> return true
                    "0", "false" -> return false
                }
            }
        }
        return null
    }

    /**
     * Uses the same lookup order. Strings are trimmed and parsed, so " 12 " gives 12, and
     * fractional numbers truncate, so 2.7 gives 2.
     */
    fun JsonObject.parseInt(vararg names: String): Int? {
        for (name in names) {
            val el = get(name) ?: continue
            if (el.isJsonNull) continue
            if (!el.isJsonPrimitive) continue
            val p = el.asJsonPrimitive
            when {
                p.isNumber -> return p.asInt
                p.isString -> p.asString.trim().toIntOrNull()?.let { return it }
            }
        }
        return null
    }
}
