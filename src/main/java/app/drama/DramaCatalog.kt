/*
 * Turns a fixed seed list into DramaWork values and flattens works into a playlist with ad slots
 * spliced in. loadWork and pickNewWork pick a seed and a work id, toFeedItem numbers the episodes
 * and links every other seed as a recommendation, and buildFeed lays out episodes in work order
 * before placing ads by anchor key. The find and match helpers then locate where playback starts
 * in that list.
 */
package app.drama

import app.drama.PlaylistItem.PlaylistAd
import app.drama.PlaylistItem.PlaylistEpisode

object DramaCatalog {

    /**
     * The first seed is the fallback for blank or unknown ids, and list order decides which seed
     * pickNewWork hands out next.
     */
    val works: List<DramaSampleSeed> = listOf(
        DramaSampleSeed("drama_preview", "隐秘音符", listOf(
            "午后的操场还留着球鞋的印子",
            "幽闭的灯光，浓稠的安静，墙壁上的涂鸦还没干透",
            "雨停之后，屋檐还在一滴一滴地响",
            "纸飞机越过围墙的那一秒",
            "抽屉里的旧磁带开始自己转动",
            "天亮以前，谁都不要先开口",
            "白山虎按住了下一道锁",
            "密室里只剩两个人",
            "发小的眼神变了",
            "墙角的灯忽然暗了",
            "他没有回答那句话",
            "门外的脚步停住了",
            "第二道锁自己开了",
            "谁都不要先回头",
        ), tags = listOf("纯爱", "现代纯爱", "强制爱"), intro = "幽闭的灯光，浓稠的安静，墙壁上的谜题一支接一支地解开。白山虎的手按在下一道锁上，忽然转过头：“你知不知道，我挑这间密室，是因为它只有两个人能进。”荣信的笑僵在嘴角。他第一次发现——从小一起长大的发小，眼里有他从未见过的东西。", lockedFrom = 3,
            originalComic = DramaOriginalComic("1", "隐秘音符", "幽闭的灯光，浓稠的安静，墙壁上的谜题一支接一支地解开。白山虎的手按在下一道锁上，忽然转过头：“你知不知道，我挑这间密室，是因为它只有两个人能进。”", coverUrl("drama_preview_comic")),
        ),

        DramaSampleSeed("drama_rec_evil", "恶念心动", listOf("电梯门合上的前一秒", "监控里多出来的那个人", "七楼的灯自己亮了", "他没有按下关门"), fullscreen = true),
        DramaSampleSeed("drama_rec_rain", "雨夜来信", listOf("信是湿的", "门缝里的第二封", "雨停了，字还在洇", "不要回头看邮筒")),
        DramaSampleSeed("drama_rec_tape", "旧磁带", listOf("A面转到一半卡住", "背景里有别人的呼吸", "倒带之后多了一句", "这盘带子没有B面")),
    )

    private fun buildEpisodes(workId: String, chapters: List<String>, lockedFrom: Int): List<DramaEpisode> {
        return chapters.mapIndexed { index, title ->
            val number = index + 1
            // Numbers run from 1 and ids read workId:number; with lockedFrom 3, episodes 1 and 2
            // are open and every later one is locked, while lockedFrom 0 or below locks nothing.
            DramaEpisode(
                id = "$workId:$number",
                index = number,
                chapterName = title,
                authorStatement = "内容由AI生成",
                locked = lockedFrom > 0 && number >= lockedFrom,
            )
        }
    }

    fun buildFeed(works: List<DramaWork>, inserts: List<PlaylistAdInsert>, dismissedAdKeys: Set<String>): List<PlaylistItem> {
        val base = works.flatMap { work -> work.episodes.map { PlaylistEpisode(work.id, work.title, work.fullscreen, it) } }
        val out = base.toMutableList<PlaylistItem>()
        // Ads are placed in list order, so each sees the ones before it: two inserts anchored on
        // the item at position 4 both go to 5, the later one pushing the earlier to 6.
        for (insert in inserts) {
            // Dismissed slots and slots already present as an ad item are skipped, so a repeated
            // insert adds only one ad.
            if (insert.slotKey in dismissedAdKeys) continue
            if (out.any { it.key == "ad:${insert.slotKey}" }) continue
            val anchor = insert.afterItemKey
            val index = anchor?.let { key -> out.indexOfFirst { it.key == key } } ?: -1
            // An ad whose anchor is not in the feed is skipped; without an anchor it goes first.
            if (anchor != null && index < 0) continue
            out.add(index + 1, PlaylistAd(insert.slotKey, insert.afterItemKey ?: ""))
        }
        return out
    }

    fun findFirstEpisodeIndex(items: List<PlaylistItem>, workId: String): Int {
        return items.indexOfFirst { it is PlaylistEpisode && it.workId == workId && it.episode.index == 1 }
    }

    fun matchesEpisode(episode: DramaEpisode, workId: String, episodeKey: String): Boolean {
        // Matches the trimmed key against the full id, the bare number or workId joined to the
        // number, so for work w the key " 2 " matches episode w:2; a blank key never matches.
        val key = episodeKey.trim()
        if (key.isEmpty()) return false
        return episode.id == key || episode.index.toString() == key || episode.id == "$workId:$key"
    }

    fun findEpisodeIndex(items: List<PlaylistItem>, workId: String, episodeId: String): Int {
        if (episodeId.isNotBlank()) {
            val byKey = items.indexOfFirst { item ->
                item is PlaylistEpisode && item.workId == workId &&
                        (item.episode.id == episodeId || item.episode.id == "$workId:$episodeId" || item.episode.index.toString() == episodeId)
            }
            if (byKey >= 0) return byKey
        }
        // Without a key match, playback falls back to episode 2 of the work, then to the first
        // episode of any work, then to 0, which is returned even for an empty list.
        val second = items.indexOfFirst { it is PlaylistEpisode && it.workId == workId && it.episode.index == 2 }
        if (second >= 0) return second
        val any = items.indexOfFirst { it is PlaylistEpisode }
        return if (any >= 0) any else 0
    }

    fun aspectRatio(portrait: Boolean, width: Int, height: Int): Float {
        return when {
            // Real dimensions win, so 720 by 1280 gives 0.5625.
            width > 0 && height > 0 -> width.toFloat() / height.toFloat()
            portrait -> 0.5625f
            else -> 1.7777778f
        }
    }

    private fun coverUrl(workId: String): String = "https://picsum.photos/seed/duke_drama_$workId/180/256"

    private fun toFeedItem(seed: DramaSampleSeed, workId: String): DramaWork {
        return DramaWork(
            id = workId,
            title = seed.title,
            episodes = buildEpisodes(workId, seed.chapters, seed.lockedFrom),
            fullscreen = seed.fullscreen,
            isAi = true,
            coverUrl = coverUrl(workId),
            tags = seed.tags,
            intro = seed.intro,
            originalComic = seed.originalComic,
            recommendations = works
                .filterNot { it.id == seed.id }
                .map { rec -> DramaWork(rec.id, rec.title, emptyList(), coverUrl = coverUrl(rec.id)) },
        )
    }

    fun loadWork(workId: String): DramaWork {
        val target = workId.ifBlank { works.first().id }
        // An unknown id gets the first seed's content under the requested id, so loadWork("x")
        // yields episodes x:1, x:2 and so on.
        val seed = works.firstOrNull { it.id == target } ?: works.first()
        return toFeedItem(seed, target)
    }

    fun pickNewWork(existingIds: Set<String>): DramaWork {
        // Once every seed id is taken, the seed is chosen by set size modulo seed count and
        // #offset is appended until the id is free; with exactly the four seed ids present, the
        // result is drama_preview#5.
        val seed = works.firstOrNull { it.id !in existingIds } ?: works[existingIds.size % works.size]
        var candidate = seed.id
        var offset = existingIds.size
        while (candidate in existingIds) {
            offset++
            candidate = "${seed.id}#$offset"
        }
        return toFeedItem(seed, candidate)
    }
}
