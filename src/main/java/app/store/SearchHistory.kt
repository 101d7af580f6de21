/*
 * Keeps recent search keywords, newest first, as a JSON string array under one key in its own
 * SharedPreferences file. addKeyword reads the whole list, removes entries equal to the trimmed
 * keyword, puts the keyword at the front, cuts the list to 25 entries and writes it back.
 */
package app.store

import android.content.Context
import androidx.core.content.edit
import org.json.JSONArray

/**
 * 搜尋關鍵字歷史，持久化於 SharedPreferences（JSON 陣列）。
 * 上限 25 筆；每次新增先移除相同列再插首位。
 */
object SearchHistory {

    private const val MAX_KEYWORDS = 25

    private fun getPrefs(context: Context) =
        context.applicationContext.getSharedPreferences("duke_search_history", Context.MODE_PRIVATE)

    /** 取得歷史（新到舊） */
    fun getKeywords(context: Context): List<String> {
        val json = getPrefs(context).getString("keywords_json", null) ?: return emptyList()
        // Stored text that cannot be parsed yields an empty list, and the next addKeyword
        // overwrites it.
        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).map { arr.getString(it) }
        } catch (_: Exception) { emptyList() }
    }

    /**
     * 新增關鍵字。
     * 寫入前以修剪空白後的字串參與比對與儲存（修剪後為空則不寫入）。
     */
    fun addKeyword(context: Context, keyword: String) {
        val kw = keyword.trim()
        if (kw.isEmpty()) return
        val list = getKeywords(context).toMutableList()
        // The match is exact and case-sensitive, so "Cat" and "cat" stay as separate entries.
        list.removeAll { matchesKeyword(kw, it) }
        list.add(0, kw)
        // Example: a 25-entry history plus a new keyword gives 26, and the oldest entry, at the
        // end, is dropped.
        while (list.size > MAX_KEYWORDS) {
            list.removeAt(list.lastIndex)
        }
        saveKeywords(context, list)
    }

    private fun matchesKeyword(query: String, existing: String): Boolean =
        existing == query

    /** 清空歷史 */
    fun clearHistory(context: Context) {
        // Removing the key makes getKeywords return an empty list.
        getPrefs(context).edit { remove("keywords_json") }
    }

    private fun saveKeywords(context: Context, list: List<String>) {
        val arr = JSONArray()
        list.forEach { arr.put(it) }
        getPrefs(context).edit { putString("keywords_json", arr.toString()) }
    }
}
