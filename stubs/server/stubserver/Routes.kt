// Part of the API stand-in: every path of the app's Retrofit interfaces (stubs/server/API.md), each
// answer computed from the request and State. Field names are the ones the app's Gson DTOs read.
package stubserver

import com.google.gson.JsonObject

object Routes {

    fun install(api: ApiStandIn) {
        val s = api.state
        catalogue(api, s)
        reading(api, s)
        home(api, s)
        homeFeeds(api, s)
        account(api, s)
        shelfAndMessages(api, s)
        orders(api, s)
        welfare(api, s)
        media(api, s)
    }

    // ── helpers ──

    fun mask(mobile: String?): String? = mobile?.let { if (it.length == 11) it.take(3) + "****" + it.takeLast(4) else it }

    /** `{list, total}` of the page `pageNum` (from 1) of `pageSize` items. */
    fun <T> page(call: Call, all: List<T>, map: (T) -> Any?): Map<String, Any?> {
        val size = call.int("pageSize", 20).coerceIn(1, 100)
        val num = call.int("pageNum", 1).coerceAtLeast(1)
        val from = ((num - 1) * size).coerceAtMost(all.size)
        return obj("list" to all.subList(from, minOf(all.size, from + size)).map(map), "total" to all.size.toLong())
    }

    private fun Call.viewer(s: State) = s.viewer(token, header("X-Device-Id"))

    private fun Call.user(s: State): User = s.requireUser(token)

    private fun Call.bool(name: String): Boolean? = param(name)?.trim()?.lowercase()?.let { it == "true" || it == "1" }

    private fun Call.intOrNull(name: String): Int? = param(name)?.trim()?.toIntOrNull()

    private fun Call.obj(name: String): JsonObject? = body.get(name)?.takeIf { it.isJsonObject }?.asJsonObject

    fun cover(call: Call, w: Work) = "${call.base}media/cover/${w.id}.png"

    private fun pageUrl(call: Call, c: Chapter, n: Int) = "${call.base}media/page/${c.id}/$n.png"

    private fun videoUrl(call: Call, c: Chapter) = "${call.base}media/video/${c.id}.mp4"

    private fun categoriesOf(s: State, w: Work) =
        w.categoryIds.map { obj("categoryId" to it, "categoryName" to s.categoryName(it)) }

    private fun badge(w: Work, s: State): Map<String, Any?>? = when {
        w.type == 2 -> obj("type" to 3, "typeDesc" to "漫剧", "text" to "漫剧", "color" to "#7C4DFF")
        w.listed.isAfter(s.now().minusDays(30)) -> obj("type" to 1, "typeDesc" to "新作", "text" to "新作", "color" to "#FF7700")
        w.hot -> obj("type" to 2, "typeDesc" to "爆款", "text" to "爆款", "color" to "#FF4D4F")
        else -> null
    }

    fun productWork(call: Call, s: State, w: Work): Map<String, Any?> = obj(
        "productId" to w.id.toString(),
        "name" to w.name,
        "author" to w.author.ifEmpty { null },
        "coverUrl" to cover(call, w),
        "intro" to w.intro,
        "recommendCopy" to w.recommendCopy.ifEmpty { null },
        "productType" to w.type,
        "categoryId" to w.categoryIds.firstOrNull(),
        "categoryName" to w.categoryIds.firstOrNull()?.let(s::categoryName),
        "categories" to categoriesOf(s, w),
        "readCount" to w.readCount.toString(),
        "collectCount" to w.collectCount.toString(),
        "chapterCount" to w.chapters.size.toDouble(),
        "isSerializing" to w.status,
        "isHot" to if (w.hot) 1 else 0,
        "isNew" to if (w.listed.isAfter(s.now().minusDays(30))) 1 else 0,
        "listTime" to State.format(w.listed),
        "badge" to badge(w, s),
        "layoutType" to null,
        "moduleUrls" to w.chapters.firstOrNull()?.let { c -> (1..minOf(3, c.pages)).map { pageUrl(call, c, it) } },
        "bannerUrl" to cover(call, w),
    )

    private fun sortWorks(list: List<Work>, sort: String?): List<Work> {
        val key = sort?.lowercase().orEmpty()
        return when {
            "new" in key || "time" in key || "latest" in key || "update" in key -> list.sortedByDescending { it.updated }
            "collect" in key || "fav" in key -> list.sortedByDescending { it.collectCount }
            "score" in key || "rate" in key -> list.sortedByDescending { it.score.toDoubleOrNull() ?: 0.0 }
            else -> list.sortedByDescending { it.readCount }
        }
    }

    // ── catalogue: categories, lists, ranking, search ──

    private fun catalogue(api: ApiStandIn, s: State) {
        // The category tree the app reads (model.Category): gender segments, their groups, the groups' tags.
        api.on("GET", "api/comic/categories") { _ ->
            val tags = s.categories.map { (id, name) -> obj("categoryId" to id, "categoryName" to name) }
            listOf("girl" to "女生", "boy" to "男生").map { (code, name) ->
                obj("categoryId" to code, "categoryName" to name,
                    "children" to listOf(obj("categoryId" to "$code-theme", "categoryName" to "题材", "children" to tags)))
            }
        }

        // filter: absent/0 all, 1 serializing, 2 finished, 3 on hiatus; categoryId "" = every category.
        api.on("GET", "api/comic/category/list") { call ->
            val categoryId = call.param("categoryId")?.trim().orEmpty()
            if (categoryId.isNotEmpty() && s.categoryName(categoryId) == null) throw ApiError("2201", "分类不存在")
            val filter = call.intOrNull("filter")?.takeIf { it > 0 }
            val list = s.comics().filter { (categoryId.isEmpty() || categoryId in it.categoryIds) && (filter == null || it.status == filter) }
            page(call, sortWorks(list, call.param("sort"))) { productWork(call, s, it) }
        }

        // mode=create: the newest works (at most maxCount); limit: only works of that status (2 finished).
        api.on("GET", "api/comic/list") { call ->
            var list = s.comics()
            call.intOrNull("limit")?.let { status -> list = list.filter { it.status == status } }
            if (call.param("mode") == "create") {
                list = list.sortedByDescending { it.listed }.take(call.intOrNull("maxCount") ?: list.size)
            } else {
                list = list.sortedByDescending { it.updated }
            }
            list = list.drop(call.int("offset", 0).coerceAtLeast(0))
            page(call, list) { productWork(call, s, it) }
        }

        api.on("GET", "api/youth/products") { call ->
            page(call, s.works.values.filter { it.youth }.sortedByDescending { it.readCount }) { productWork(call, s, it) }
        }

        api.on("GET", "api/comic/ranking") { call ->
            val days = call.int("days", 7)
            s.comics().sortedByDescending { s.readsWithin(it, days) }
                .take(call.int("limit", 10).coerceIn(1, 100))
                .map { productWork(call, s, it) }
        }

        // theme: boy | girl | new | finished | collect; tab: d7 | d30 | d90 | all.
        api.on("GET", "api/rank/list") { call ->
            val theme = call.param("theme")?.trim()?.lowercase().orEmpty()
            val tab = call.param("tab")?.trim()?.lowercase().orEmpty()
            val days: Int? = when (tab) { "d7" -> 7; "d30" -> 30; "d90" -> 90; "all", "" -> null; else -> throw ApiError("1001", "榜单时间范围不正确") }
            val since = days?.let { s.now().minusDays(it.toLong()) }
            val ranked: List<Pair<Work, Double>> = when (theme) {
                "boy", "girl" -> s.comics().filter { it.audience == theme }.map { it to s.readsWithin(it, days).toDouble() }
                "new" -> s.comics().filter { since == null || it.listed.isAfter(since) }.map { it to s.readsWithin(it, days).toDouble() }
                "finished" -> s.comics().filter { it.status == 2 && (since == null || it.updated.isAfter(since)) }
                    .map { it to s.readsWithin(it, days).toDouble() }
                "collect" -> s.comics().map { it to it.collectCount.toDouble() }
                else -> throw ApiError("1001", "榜单不存在")
            }.sortedByDescending { it.second }
            val rankOf = ranked.mapIndexed { i, p -> p.first.id to i + 1 }.toMap()
            page(call, ranked) { (w, score) ->
                obj(
                    "productId" to w.id, "name" to w.name, "author" to w.author, "coverUrl" to cover(call, w),
                    "moduleUrls" to null, "bannerUrl" to cover(call, w), "layoutType" to null, "intro" to w.intro,
                    "recommendCopy" to w.recommendCopy, "productType" to w.type,
                    "categoryId" to w.categoryIds.firstOrNull()?.toLongOrNull(), "categoryName" to w.categoryIds.firstOrNull()?.let(s::categoryName),
                    "categories" to categoriesOf(s, w), "readCount" to w.readCount, "collectCount" to w.collectCount,
                    "chapterCount" to w.chapters.size, "isSerializing" to w.status, "isHot" to if (w.hot) 1 else 0,
                    "rank" to rankOf[w.id], "hotScore" to score, "boardType" to theme, "timeRange" to tab.ifEmpty { "all" },
                )
            }
        }

        api.on("GET", "api/search") { call ->
            page(call, s.search(call.param("keyword"))) { productWork(call, s, it) }
        }

        api.on("GET", "api/search/keywords") { _ ->
            s.searchKeywords().map { k ->
                val w = s.works.values.firstOrNull { it.name == k }
                obj("keyword" to k, "productId" to w?.id?.toString(), "productType" to w?.type)
            }
        }

        // Without productId: the reader-end pick, the most read comic the viewer has not read yet.
        api.on("GET", "api/comic/work") { call ->
            val id = call.long("productId")
            val w = if (id != null) s.work(id) else {
                val viewer = call.viewer(s)
                val read = s.readLog.filter { it.viewerKey == viewer.key }.map { it.productId }.toSet() +
                    (viewer.user?.let { s.history(it).keys } ?: emptySet())
                s.comics().filter { it.id !in read }.maxByOrNull { it.readCount } ?: s.comics().maxBy { it.readCount }
            }
            productWork(call, s, w)
        }

        api.on("GET", "api/comic/guess-you-like") { call ->
            val size = call.int("pageSize", 6).coerceIn(1, 50)
            val batch = call.int("batch", 0).coerceAtLeast(0)
            val user = s.userByToken(call.token)
            val shelved = user?.let { s.shelf(it).keys } ?: emptySet()
            val candidates = s.comics().filter { it.id !in shelved }.sortedByDescending { it.collectCount }
            val start = call.int("offset", 0).coerceAtLeast(0) + batch * size
            val list = candidates.drop(start).take(size)
            val hasMore = start + size < candidates.size
            obj("list" to list.map { productWork(call, s, it) }, "batchIndex" to batch,
                "nextBatchIndex" to if (hasMore) batch + 1 else 0, "hasMore" to hasMore)
        }

        api.on("GET", "api/comic/detail") { call ->
            val w = s.work(call.long("productId"))
            val viewer = call.viewer(s)
            obj(
                "productId" to w.id.toString(), "name" to w.name, "author" to w.author, "coverUrl" to cover(call, w),
                "intro" to w.intro, "recommendCopy" to w.recommendCopy, "categoryName" to w.categoryIds.firstOrNull()?.let(s::categoryName),
                "categories" to categoriesOf(s, w), "readCount" to w.readCount.toString(), "collectCount" to w.collectCount.toString(),
                "score" to w.score, "productType" to w.type, "chapterCount" to w.chapters.size, "isSerializing" to w.status,
                "favorited" to s.onShelf(viewer.user, w.id),
                "volumes" to listOf(obj("volumeId" to w.id * 10 + 1, "name" to "正文", "sort" to 1, "chapters" to w.chapters.map { c ->
                    obj("chapterId" to c.id.toString(), "chapterName" to c.name, "sort" to c.no, "chapterNo" to c.no,
                        "isFree" to if (c.access == "free") 1 else 0, "locked" to !s.isUnlocked(viewer, c), "price" to c.price)
                })),
                "sourceComic" to w.sourceComicId?.let { s.works[it] }?.let { c ->
                    obj("productId" to c.id.toString(), "name" to c.name, "intro" to c.intro, "coverUrl" to cover(call, c))
                },
                "updateTime" to State.format(w.updated),
                "adaptDramas" to w.adaptDramaIds.mapNotNull { s.works[it] }.map { d ->
                    obj("productId" to d.id.toString(), "name" to d.name, "coverUrl" to cover(call, d), "chapterCount" to d.chapters.size,
                        "isAi" to d.isAi, "episodes" to d.chapters.map { e ->
                            obj("chapterId" to e.id.toString(), "chapterNo" to e.no, "chapterName" to e.name, "coverUrl" to cover(call, d),
                                "isFree" to if (e.access == "free") 1 else 0, "locked" to !s.isUnlocked(viewer, e))
                        })
                },
            )
        }

        // A signed-in viewer reports a work: a known complaint type and a reason of 1..50 characters.
        api.on("POST", "api/comic/report") { call ->
            val u = call.user(s)
            val w = s.work(call.long("productId"))
            val type = call.int("complaintType", 0)
            if (type !in 1..7) throw ApiError("1001", "请选择举报类型")
            val text = call.param("description")?.trim().orEmpty()
            if (text.isEmpty()) throw ApiError("1001", "请填写举报原因")
            if (text.length > 50) throw ApiError("1001", "举报原因最多 50 个字")
            if (s.reports.any { it.userId == u.userId && it.productId == w.id && it.type == type && it.text == text }) {
                throw ApiError("1002", "您已提交过相同的举报，请勿重复提交")
            }
            s.reports.add(Report(u.userId, w.id, type, text, call.param("chapterDesc")))
            null
        }

        api.on("POST", "api/comic/chapters") { call ->
            val w = s.work(call.long("productId"))
            val viewer = call.viewer(s)
            val order = call.param("order")?.lowercase()
            val list = if (order == "desc") w.chapters.reversed() else w.chapters
            page(call, list) { c ->
                obj("volumeId" to w.id * 10 + 1, "volumeName" to "正文", "volumeSort" to 1, "chapterId" to c.id.toString(),
                    "chapterName" to c.name, "sort" to c.no, "isFree" to if (c.access == "free") 1 else 0,
                    "locked" to !s.isUnlocked(viewer, c), "price" to c.price, "coverUrl" to cover(call, w),
                    "publishTime" to State.format(c.published))
            }
        }
    }

    // ── reading: comic chapters, reward unlock, drama playlist and progress ──

    private fun reading(api: ApiStandIn, s: State) {
        api.on("GET", "api/comic/chapter/read") { call ->
            val viewer = call.viewer(s)
            val r = s.readChapter(viewer, call.long("productId"), call.long("chapterId"))
            val c = r.chapter
            val list = c.work.chapters
            obj(
                "chapterId" to c.id.toString(), "productId" to c.work.id.toString(), "productType" to c.work.type,
                "chapterName" to c.name, "readCount" to c.work.readCount.toString(),
                "isFree" to if (c.access == "free") 1 else 0, "price" to c.price,
                "isFirstChapter" to if (c.no == 1) 1 else 0, "isLastChapter" to if (c.no == list.size) 1 else 0,
                "prevChapterId" to list.getOrNull(c.no - 2)?.id?.toString(), "nextChapterId" to list.getOrNull(c.no)?.id?.toString(),
                "pages" to if (r.blocked) emptyList<Any>() else (1..c.pages).map { obj("imageUrl" to pageUrl(call, c, it), "sort" to it) },
                "textContent" to if (r.blocked) null else "${c.work.name} ${c.name}",
                "contentBlocked" to r.blocked,
                "ads" to r.ticket?.let { t ->
                    listOf(obj("id" to t.requestId, "label" to "观看视频解锁本章", "width" to 0, "height" to 0,
                        "requestId" to t.requestId, "minWatchSeconds" to t.minWatchSeconds, "adPlacementType" to 3))
                }.orEmpty(),
                "favorited" to s.onShelf(viewer.user, c.work.id),
                "isSerializing" to c.work.status,
            )
        }

        api.on("POST", "api/reader/complete") { call ->
            obj("accepted" to s.completeReward(call.param("requestId"), call.int("watchDurationSec", 0)))
        }

        // chapterId: the episode; when it is not an episode, contentId names the drama and the
        // viewer's last watched (else first) episode is played.
        api.on("GET", "api/drama/playlist") { call ->
            val viewer = call.viewer(s)
            val chapterId = call.long("chapterId")
            val byId = chapterId?.let { s.chapters[it] }?.takeIf { it.work.type == 2 }
            val episode: Chapter = byId ?: run {
                val drama = s.work(call.long("contentId")).takeIf { it.type == 2 } ?: throw ApiError("2101", "漫剧不存在")
                val last = viewer.user?.let { s.history(it)[drama.id]?.chapterId }?.let { s.chapters[it] }
                last ?: drama.chapters.first()
            }
            val drama = episode.work
            val open = s.isUnlocked(viewer, episode)
            val playable = call.bool("playableVideo") != false
            if (open) s.recordRead(viewer.user, episode, viewerKey = viewer.key)
            val ticket = if (!open && episode.access == "ad") s.issueTicket(viewer, episode) else null
            fun ep(e: Chapter?): Map<String, Any?>? = e?.let {
                val unlocked = s.isUnlocked(viewer, it)
                obj("chapterId" to it.id.toString(), "productId" to drama.id.toString(), "productName" to drama.name,
                    "screenType" to drama.screenType, "chapterNo" to it.no, "chapterName" to it.name, "coverUrl" to cover(call, drama),
                    "durationSec" to it.durationSec, "isFree" to if (it.access == "free") 1 else 0, "locked" to !unlocked,
                    "videoUrl" to if (unlocked && playable) videoUrl(call, it) else null,
                    "playPositionSec" to (s.progress[viewer.key]?.get(it.id) ?: 0),
                    "first" to (it.no == 1), "last" to (it.no == drama.chapters.size))
            }
            obj(
                "productId" to drama.id.toString(), "name" to drama.name, "coverUrl" to cover(call, drama), "intro" to drama.intro,
                "categories" to categoriesOf(s, drama), "chapterCount" to drama.chapters.size,
                "episodeText" to if (drama.status == 2) "全${drama.chapters.size}集" else "更新至${drama.chapters.size}集",
                "screenType" to drama.screenType, "isAi" to drama.isAi, "isSerializing" to drama.status,
                "favorited" to s.onShelf(viewer.user, drama.id), "badge" to badge(drama, s),
                "episode" to ep(episode),
                "prevEpisode" to ep(drama.chapters.getOrNull(episode.no - 2)),
                "nextEpisode" to ep(drama.chapters.getOrNull(episode.no)),
                "ads" to listOfNotNull(ticket?.let {
                    obj("placementId" to "drama_unlock", "adPlacementType" to 3, "adPlatform" to 1, "adUnitId" to "reward_drama",
                        "requestId" to it.requestId, "minWatchSeconds" to it.minWatchSeconds, "priority" to 1)
                }),
                "adHit" to (ticket != null),
                "watchedEpisodeCount" to s.episodesWatched(viewer, drama),
                "incentiveTriggered" to false,
                "sourceComic" to drama.sourceComicId?.let { s.works[it] }?.let { c ->
                    obj("productId" to c.id.toString(), "name" to c.name, "intro" to c.intro, "coverUrl" to cover(call, c))
                },
                "payText" to when { open -> null; episode.access == "vip" -> "开通会员免费看全集"; else -> "看视频免费解锁本集" },
                "payAction" to when { open -> null; episode.access == "vip" -> "vip"; else -> "reward_ad" },
            )
        }

        api.on("POST", "api/drama/progress") { call ->
            s.reportProgress(call.viewer(s), call.long("productId") ?: 0, call.long("chapterId") ?: 0, call.int("playTime", 0))
            null
        }
    }

    // ── home, config, agreements ──

    private fun moduleWorks(s: State, m: SeedModule): List<Work> {
        m.productIds?.let { ids -> return ids.mapNotNull { s.works[it] } }
        val rule = m.rule ?: return emptyList()
        val list = s.works.values.filter {
            (rule.productType == null || it.type == rule.productType) && (rule.audience == null || it.audience == rule.audience) &&
                (rule.status == null || it.status == rule.status)
        }
        return sortWorks(list, rule.sort)
    }

    private fun bookItem(call: Call, s: State, m: SeedModule, w: Work): Map<String, Any?> = obj(
        "moduleItemId" to "${m.moduleId}-${w.id}", "slotCode" to m.moduleCode, "title" to w.name, "subtitle" to w.recommendCopy,
        "imageUrl" to cover(call, w), "jumpType" to "1", "jumpTarget" to w.id.toString(), "product" to productWork(call, s, w),
        "name" to w.name, "productId" to w.id.toString(), "author" to w.author, "intro" to w.intro, "recommendCopy" to w.recommendCopy,
        "coverUrl" to cover(call, w), "horizontalCover" to cover(call, w), "categoryName" to w.categoryIds.firstOrNull()?.let(s::categoryName),
        "categories" to categoriesOf(s, w), "productType" to w.type, "readCount" to w.readCount.toString(),
        "collectCount" to w.collectCount.toString(), "chapterCount" to w.chapters.size.toDouble(), "isSerializing" to w.status,
        "isHot" to if (w.hot) 1 else 0, "listTime" to State.format(w.listed), "badge" to badge(w, s),
        "extra" to obj("slotCode" to m.moduleCode, "productId" to w.id),
        "action" to obj("type" to "1", "target" to w.id.toString()),
    )

    private fun modules(s: State): List<SeedModule> = s.seed.home?.channels.orEmpty().flatMap { it.modules.orEmpty() }

    // ── home channel pages: channel feed (recommend / discovery), waterfall, mixed modules, updates ──

    private fun channelOf(s: State, channelId: String?, key: String? = null): SeedChannel? =
        s.seed.home?.channels.orEmpty().firstOrNull { it.channelId == channelId?.trim() }
            ?: key?.trim()?.takeIf { it.isNotEmpty() }?.let { k -> s.seed.home?.channels.orEmpty().firstOrNull { it.channelCode == k } }

    private fun Call.youth(s: State) = s.userByToken(token)?.youthMode == true

    /**
     * One module of a channel feed page. A rule module carries page [num] of its works as `products`;
     * a curated module carries its works (or its nav entries) as `items`.
     */
    private fun feedModule(call: Call, s: State, m: SeedModule, num: Int, size: Int): Map<String, Any?> {
        val works = moduleWorks(s, m).filter { !call.youth(s) || it.youth }
        val from = ((num - 1) * size).coerceAtMost(works.size)
        return obj(
            "moduleId" to m.moduleId, "moduleCode" to m.moduleCode, "moduleType" to m.moduleType,
            "layoutStyle" to m.layoutStyle, "dataSourceType" to m.dataSourceType,
            "items" to when {
                m.navs != null -> m.navs!!.mapIndexed { i, n ->
                    obj("moduleItemId" to "${m.moduleId}-$i", "slotCode" to m.moduleCode, "title" to n.title, "name" to n.title,
                        "author" to n.title, "jumpType" to n.jumpType, "jumpTarget" to n.jumpTarget,
                        "action" to obj("type" to n.jumpType, "target" to n.jumpTarget))
                }
                m.rule == null -> works.map { bookItem(call, s, m, it) }
                else -> null
            },
            "products" to if (m.rule != null) obj(
                "list" to works.subList(from, minOf(works.size, from + size)).map { productWork(call, s, it) },
                "total" to works.size.toLong(), "pageNum" to num, "pageSize" to size,
            ) else null,
        )
    }

    /** Page 1 holds every module of the channel; later pages only the feed module named by feedModuleId (else every rule module). */
    private fun channelFeed(call: Call, s: State, ch: SeedChannel): Map<String, Any?> {
        val num = call.int("pageNum", 1).coerceAtLeast(1)
        val size = call.int("pageSize", 10).coerceIn(1, 50)
        val feedId = call.param("feedModuleId")?.trim().orEmpty()
        val modules = ch.modules.orEmpty().filter { num == 1 || (it.rule != null && (feedId.isEmpty() || it.moduleId == feedId)) }
        return obj(
            "channelId" to ch.channelId, "channelCode" to ch.channelCode, "channelName" to ch.channelName,
            "channelStyleType" to ch.channelStyleType, "config" to null,
            "modules" to modules.map { feedModule(call, s, it, num, size) },
        )
    }

    private fun homeFeeds(api: ApiStandIn, s: State) {
        api.on("GET", "api/home/channel/feed") { call ->
            channelFeed(call, s, channelOf(s, call.required("channelId")) ?: throw ApiError("2204", "频道不存在"))
        }

        api.on("GET", "api/discovery/feed") { call ->
            channelFeed(call, s, channelOf(s, call.required("channelId")) ?: throw ApiError("2204", "频道不存在"))
        }

        // The waterfall page lists the channel's feed modules, each with its page of works.
        api.on("GET", "api/feed/waterfall") { call ->
            val ch = channelOf(s, call.param("channelId"), call.param("key")) ?: throw ApiError("2204", "频道不存在")
            val feed = channelFeed(call, s, ch)
            @Suppress("UNCHECKED_CAST")
            val modules = (feed["modules"] as List<Map<String, Any?>>).filter { it["products"] != null }
            obj("list" to modules, "total" to modules.size.toLong())
        }

        // Mixed channel: each module with its first cells; a rule module's "view all" opens its work list.
        api.on("GET", "api/home/channel/modules") { call ->
            val ch = channelOf(s, call.required("channelId")) ?: throw ApiError("2204", "频道不存在")
            ch.modules.orEmpty().filter { it.navs == null }.map { m ->
                val works = moduleWorks(s, m).filter { !call.youth(s) || it.youth }
                obj(
                    "moduleId" to m.moduleId, "moduleCode" to m.moduleCode, "moduleName" to m.title, "moduleType" to m.moduleType,
                    "layoutStyle" to m.layoutStyle, "dataSourceType" to m.dataSourceType, "title" to m.title,
                    "moreLabel" to if (m.rule != null) "查看全部" else null,
                    "moreJumpType" to if (m.rule != null) "work_list" else null,
                    "moreJumpTarget" to if (m.rule != null) m.moduleId else null,
                    "items" to works.take(12).map { bookItem(call, s, m, it) },
                )
            }
        }

        // Updates: serializing works whose last update fell on the given weekday (1 Monday … 7 Sunday), latest first.
        api.on("GET", "api/home/updates") { call ->
            val weekday = call.int("weekday", s.now().dayOfWeek.value)
            if (weekday !in 1..7) throw ApiError("1001", "weekday 超出范围")
            val updates = SeedModule().apply { moduleId = "updates"; moduleCode = "update" }
            val works = s.works.values.filter { it.status == 1 && it.updated.dayOfWeek.value == weekday && (!call.youth(s) || it.youth) }
                .sortedByDescending { it.updated }
            page(call, works) { bookItem(call, s, updates, it) }
        }
    }

    private fun home(api: ApiStandIn, s: State) {
        val firstPage = 10
        api.on("GET", "api/home/channels") { call ->
            val youth = s.userByToken(call.token)?.youthMode == true
            s.seed.home?.channels.orEmpty().map { ch ->
                obj(
                    "channelId" to ch.channelId, "channelCode" to ch.channelCode, "channelName" to ch.channelName,
                    "channelStyleType" to ch.channelStyleType, "config" to null,
                    "modules" to ch.modules.orEmpty().map { m ->
                        val works = moduleWorks(s, m).filter { !youth || it.youth }
                        obj(
                            "moduleId" to m.moduleId, "moduleCode" to m.moduleCode, "moduleType" to m.moduleType,
                            "layoutStyle" to m.layoutStyle, "dataSourceType" to m.dataSourceType,
                            "items" to when {
                                m.navs != null -> m.navs!!.mapIndexed { i, n ->
                                    obj("moduleItemId" to "${m.moduleId}-$i", "slotCode" to m.moduleCode, "title" to n.title, "name" to n.title,
                                        "author" to n.title, "jumpType" to n.jumpType, "jumpTarget" to n.jumpTarget,
                                        "action" to obj("type" to n.jumpType, "target" to n.jumpTarget))
                                }
                                m.rule == null -> works.map { bookItem(call, s, m, it) }
                                else -> null
                            },
                            "products" to if (m.rule != null) obj(
                                "list" to works.take(firstPage).map { productWork(call, s, it) }, "total" to works.size.toLong(),
                                "pageNum" to 1, "pageSize" to firstPage,
                            ) else null,
                        )
                    },
                )
            }
        }

        api.on("GET", "api/home/module/items") { call ->
            val id = call.required("moduleId")
            val m = modules(s).firstOrNull { it.moduleId == id } ?: throw ApiError("2202", "模块不存在")
            val youth = s.userByToken(call.token)?.youthMode == true
            page(call, moduleWorks(s, m).filter { !youth || it.youth }) { bookItem(call, s, m, it) }
        }

        // needUpdate / forceUpdate from the client's bundleVersion header against the configured versions.
        api.on("GET", "api/app/version") { call ->
            val v = s.seed.appVersion ?: SeedVersion()
            val client = call.header("bundleVersion")?.trim().orEmpty().ifEmpty { "0" }
            val latest = v.latestVersion ?: client
            obj(
                "needUpdate" to (State.compareVersions(client, latest) < 0),
                "forceUpdate" to (State.compareVersions(client, v.minSupportedVersion ?: "0") < 0),
                "latestVersion" to latest, "minSupportedVersion" to v.minSupportedVersion,
                "downloadUrl" to "${call.base}media/app/$latest.apk",
                "updateTitle" to v.updateTitle, "updateContent" to v.updateContent,
            )
        }

        // Shortcuts: "continue reading" points at the user's last read work; no paid offers in youth mode.
        api.on("GET", "api/app/retain-config") { call ->
            val user = s.userByToken(call.token)
            val last = user?.let { s.history(it).values.lastOrNull() }
            val shortcuts = s.seed.retainShortcuts.orEmpty().mapNotNull { sc ->
                if (user?.youthMode == true && sc.goodsProductId != null) return@mapNotNull null
                val goods = sc.goodsProductId?.let { id -> s.goods.firstOrNull { it.id == id } }
                val product = if (sc.shortcutCode == "continue_read") last?.productId ?: s.comics().maxByOrNull { it.readCount }?.id else null
                obj(
                    "configId" to sc.configId, "shortcutCode" to sc.shortcutCode, "type" to sc.type,
                    "title" to (if (sc.shortcutCode == "continue_read" && product != null) "继续看《${s.works[product]?.name}》" else sc.title),
                    "iconUrl" to "${call.base}media/icon/${sc.shortcutCode}.png", "jumpType" to sc.jumpType,
                    "jumpTarget" to (product?.toString() ?: sc.jumpTarget), "productId" to product,
                    "chapterId" to (if (sc.shortcutCode == "continue_read") last?.chapterId else null),
                    "priceAmount" to goods?.let { State.yuan(it.priceCents) }, "goodsProductId" to sc.goodsProductId,
                )
            }
            obj("loggedIn" to (user != null), "youthModeEnabled" to (user?.youthMode == true), "shortcuts" to shortcuts)
        }

        api.on("POST", "api/app/retain-report") { call ->
            val actionType = call.intOrNull("actionType") ?: throw ApiError("1001", "actionType 不能为空")
            s.retainReports.add(obj("actionType" to actionType, "configId" to call.long("configId"),
                "shortcutCode" to call.param("shortcutCode"), "userId" to s.userByToken(call.token)?.userId, "time" to State.format(s.now())))
            null
        }

        api.on("GET", "api/agreement/detail") { call ->
            val code = call.required("code").trim().lowercase().replace('-', '_')
            val a = s.seed.agreements.orEmpty().firstOrNull { it.agreementCode.equals(code, ignoreCase = true) }
                ?: throw ApiError("2203", "协议不存在")
            obj("agreementCode" to a.agreementCode, "title" to a.title, "version" to a.version, "content" to a.content,
                "publishTime" to State.format(s.now().minusDays((a.publishDaysAgo ?: 0).toLong()).withHour(10).withMinute(0).withSecond(0).withNano(0)))
        }

        api.on("GET", "api/pay/channels") { call ->
            val type = call.intOrNull("channelType")
            s.seed.payMethods.orEmpty().filter { type == null || type in it.channelTypes.orEmpty() }.map {
                obj("payChannel" to it.payChannel, "channelName" to it.channelName, "payScene" to it.payScene,
                    "payWay" to it.payWay, "payType" to it.payType, "sort" to it.sort)
            }
        }

        // Membership tiers: productType 1, amounts in yuan as text.
        api.on("GET", "api/goods/list") { _ ->
            obj("list" to s.goods.mapIndexed { i, g ->
                obj("productId" to g.id.toString(), "productCode" to g.code, "productName" to g.name, "productType" to 1,
                    "priceAmount" to "%.2f".format(State.yuan(g.priceCents)), "originalAmount" to "%.2f".format(State.yuan(g.originalCents)),
                    "vipDuration" to g.vipDays, "vipDurationUnit" to 1, "tipOne" to null, "tipTwo" to null, "sortOrder" to i + 1)
            }, "rechargeDesc" to null)
        }
    }

    // ── account ──

    fun userInfo(call: Call, s: State, u: User): Map<String, Any?> = obj(
        "userId" to u.userId.toString(), "nickname" to u.nickname,
        "avatar" to (u.avatar?.let { "${call.base}media/avatar/$it.png" }), "mobile" to u.mobile, "email" to u.email,
        "gender" to u.gender, "genderDesc" to when (u.gender) { 1 -> "男"; 2 -> "女"; else -> "保密" },
        "birthday" to u.birthday, "bio" to u.bio, "vip" to s.isVip(u), "vipExpireTime" to u.vipUntil?.let(State::format),
        "coinBalance" to s.welfare.coins(u).toString(), "cashBalance" to s.welfare.cash(u),
        "youthModeEnabled" to u.youthMode, "loginType" to u.loginType, "loginTypeDesc" to loginTypeDesc(u.loginType),
        "registerType" to u.registerType, "wechatBound" to (u.wechatOpenid != null), "qqBound" to (u.qqOpenid != null),
    )

    private fun loginTypeDesc(t: Int) = when (t) { 1 -> "手机号"; 2 -> "一键登录"; 3 -> "微信"; 4 -> "QQ"; else -> null }

    private fun bindStatus(u: User) = obj("registerType" to u.registerType, "mobile" to u.mobile,
        "wechatBound" to (u.wechatOpenid != null), "qqBound" to (u.qqOpenid != null))

    private fun account(api: ApiStandIn, s: State) {
        api.on("POST", "api/user/login") { call ->
            val r = s.login(call.intOrNull("loginType") ?: 0, call.param("mobile"), call.param("smsCode"), call.param("authToken"),
                call.param("accessToken"), call.param("authCode"), call.bool("agreementAccepted") == true)
            obj("userId" to r.user.userId.toString(), "nickname" to r.user.nickname,
                "avatar" to r.user.avatar?.let { "${call.base}media/avatar/$it.png" }, "mobile" to r.user.mobile,
                "newUser" to r.newUser, "accessToken" to r.token, "expiresIn" to s.sessionSeconds)
        }

        api.on("GET", "api/user/profile") { call -> userInfo(call, s, call.user(s)) }

        api.on("POST", "api/user/profile/update") { call ->
            val u = call.user(s)
            call.param("nickname")?.let { n ->
                val name = n.trim()
                val len = name.codePointCount(0, name.length)
                if (len < 2 || len > 12) throw ApiError("1001", "昵称为 2～12 个字符")
                if (s.users.values.any { it.userId != u.userId && it.nickname == name }) throw ApiError("1031", "该昵称已被使用")
                u.nickname = name
            }
            call.param("bio")?.let { b ->
                if (b.trim().length > 60) throw ApiError("1001", "简介最多 60 个字")
                u.bio = b.trim()
            }
            call.param("birthday")?.let { b ->
                val d = runCatching { java.time.LocalDate.parse(b.trim()) }.getOrNull() ?: throw ApiError("1001", "生日格式不正确")
                if (d.isAfter(s.today())) throw ApiError("1001", "生日不能晚于今天")
                u.birthday = d.toString()
            }
            call.param("gender")?.let { g ->
                val v = g.trim().toDoubleOrNull()?.toInt()
                if (v == null || v !in 0..2) throw ApiError("1001", "性别不正确")
                u.gender = v
            }
            call.param("avatar")?.takeIf { it.isNotBlank() }?.let { a ->
                // Either a picture stored here (its URL) or a data URI / Base64 image.
                u.avatar = Regex("media/avatar/([\\w-]+)\\.png").find(a)?.groupValues?.get(1)?.takeIf { it in s.avatars }
                    ?: s.storeAvatar(u, a)
            }
            userInfo(call, s, u)
        }

        api.on("POST", "api/user/avatar") { call ->
            val u = call.user(s)
            u.avatar = s.storeAvatar(u, call.param("avatarBase64"))
            userInfo(call, s, u)
        }

        api.on("POST", "api/user/logout") { call ->
            s.logout(call.token)
            null
        }

        api.on("POST", "api/user/sync") { call ->
            call.user(s)
            null
        }

        api.on("POST", "api/user/sms/send") { call ->
            val scene = call.intOrNull("scene")
            // Only the scenes that act on an account need the session.
            val user = if (scene == 1) null else s.userByToken(call.token)
            obj("countdown" to s.sendSms(user, call.param("mobile"), scene))
        }

        api.on("POST", "api/user/sms/verify") { call ->
            val u = call.user(s)
            val scene = call.intOrNull("scene") ?: throw ApiError("1001", "验证码场景不能为空")
            obj("verifyToken" to s.verifySms(u, scene, call.param("smsCode")))
        }

        api.on("POST", "api/user/mobile/change") { call ->
            val u = call.user(s)
            s.changeMobile(u, call.param("mobile"), call.param("smsCode"), call.param("verifyToken"))
            userInfo(call, s, u)
        }

        api.on("POST", "api/user/bind") { call ->
            val u = call.user(s)
            s.bind(u, call.intOrNull("authType") ?: 0, call.param("authCode"), call.param("accessToken"))
            bindStatus(u)
        }

        api.on("POST", "api/user/unbind") { call ->
            val u = call.user(s)
            s.unbind(u, call.intOrNull("authType") ?: 0)
            bindStatus(u)
        }

        api.on("POST", "api/user/cancel") { call ->
            val u = call.user(s)
            s.cancelAccount(u, call.token, call.param("smscode"))
            null
        }

        api.on("POST", "api/user/youth-mode") { call ->
            val u = call.user(s)
            s.setYouthMode(u, call.bool("enabled") == true, call.param("password"), call.param("confirmPassword"))
            userInfo(call, s, u)
        }

        api.on("POST", "api/user/youth-mode/reset-password") { call ->
            val u = call.user(s)
            s.resetYouthPassword(u, call.param("verifyToken"), call.param("smsCode"), call.param("newPassword").orEmpty(),
                call.param("confirmPassword").orEmpty())
            userInfo(call, s, u)
        }

        // Feedback may be sent signed out too.
        api.on("POST", "api/user/feedback") { call ->
            val text = call.param("description")?.trim().orEmpty()
            if (text.length < 5) throw ApiError("1001", "请至少输入 5 个字的问题描述")
            val images = call.body.get("images")?.takeIf { it.isJsonArray }?.asJsonArray?.size() ?: 0
            if (images > 4) throw ApiError("1001", "最多上传 4 张图片")
            s.feedback.add(Triple(s.userByToken(call.token)?.userId, text, images))
            null
        }
    }

    // ── bookshelf, history, messages ──

    private fun shelfAndMessages(api: ApiStandIn, s: State) {
        api.on("POST", "api/bookshelf/add") { call ->
            val u = call.user(s)
            s.addToShelf(u, call.long("productId") ?: throw ApiError("2101", "作品不存在或已下架"))
        }

        // syncType 1 shelf, 2 history; sortField 1 time, 2 name; sortOrder ASC/DESC.
        api.on("GET", "api/bookshelf/list") { call ->
            val u = call.user(s)
            val syncType = call.int("syncType", 1)
            val keyword = call.param("keyword")?.trim()?.takeIf { it.isNotEmpty() }
            val type = call.intOrNull("productType")
            class Row(val recordId: Long, val w: Work, val time: java.time.LocalDateTime, val h: HistoryEntry?, val fav: ShelfEntry?)
            val rows = when (syncType) {
                1 -> s.shelf(u).values.map { Row(it.recordId, s.works[it.productId]!!, it.time, s.history(u)[it.productId], it) }
                2 -> s.history(u).values.map { Row(it.recordId, s.works[it.productId]!!, it.last, it, s.shelf(u)[it.productId]) }
                else -> throw ApiError("1001", "syncType 不正确")
            }.filter { (keyword == null || it.w.name.contains(keyword, true)) && (type == null || it.w.type == type) }
            val sorted = if (call.int("sortField", 1) == 2) rows.sortedBy { it.w.name } else rows.sortedBy { it.time }
            val ordered = if (call.param("sortOrder")?.uppercase() == "ASC") sorted else sorted.reversed()
            page(call, ordered) { r ->
                val c = r.h?.let { s.chapters[it.chapterId] }
                obj("recordId" to r.recordId, "productId" to r.w.id, "productName" to r.w.name, "coverUrl" to cover(call, r.w),
                    "author" to r.w.author, "productType" to r.w.type, "chapterId" to c?.id, "chapterName" to c?.name,
                    "sectionNum" to c?.no, "totalChapterCount" to r.w.chapters.size, "readChapterCount" to (r.h?.readChapters?.size ?: 0),
                    "payType" to if (r.w.chapters.any { it.access == "vip" }) 1 else 0, "coinCost" to 0,
                    "favoriteTime" to r.fav?.time?.let(State::format), "firstReadTime" to r.h?.first?.let(State::format),
                    "lastReadTime" to r.h?.last?.let(State::format))
            }
        }

        api.on("POST", "api/bookshelf/delete") { call ->
            s.deleteRecords(call.user(s), call.int("tabType", 0), call.param("productIds").orEmpty())
            null
        }

        api.on("GET", "api/message/list") { call ->
            val u = call.user(s)
            page(call, s.messages(u, call.intOrNull("messageType"), call.intOrNull("messageSource"))) { m ->
                obj("messageId" to m.messageId, "title" to m.title, "content" to m.content, "contentSummary" to m.content.take(30),
                    "messageType" to m.type, "readFlag" to if (m.read) 1 else 0, "messageSource" to m.source, "coverUrl" to null,
                    "createTime" to State.format(m.sendTime), "sendTime" to State.format(m.sendTime), "jumpType" to m.jumpType,
                    "jumpTarget" to m.jumpTarget, "action" to m.jumpType?.let { obj("type" to it, "target" to m.jumpTarget) })
            }
        }

        api.on("GET", "api/message/unread-count") { call ->
            obj("unreadCount" to s.messages(call.user(s), call.intOrNull("messageType"), null).count { !it.read }.toLong())
        }

        api.on("POST", "api/message/clear") { call ->
            s.clearMessages(call.user(s), call.intOrNull("messageType"))
            null
        }

        // An empty messageIds marks every message (of messageSource, when given) read.
        api.on("POST", "api/message/read") { call ->
            val ids = call.body.get("messageIds")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { runCatching { it.asLong }.getOrNull() }.orEmpty()
            s.markRead(call.user(s), ids, call.intOrNull("messageSource"))
            null
        }
    }

    // ── orders ──

    private fun orders(api: ApiStandIn, s: State) {
        api.on("POST", "api/order/create") { call ->
            val u = call.user(s)
            val o = s.createOrder(u, call.long("productId") ?: throw ApiError("2301", "商品不存在"), call.int("payChannel", 0),
                call.int("payScene", 1), call.param("clientRequestNo"), call.long("sourceProductId"))
            val amount = State.yuan(o.goods.priceCents)
            val payParams = JsonObject().apply {
                if (o.payChannel == 1) {
                    // The WeChat Pay fields are fixed values, and the sign is only a hex string
                    // hash of the order number and amount, unlike WeChat Pay, whose own servers
                    // return a prepay id and expect a signature made with the merchant's key.
                    addProperty("appId", "wx_standin_app"); addProperty("partnerId", "1900000000")
                    addProperty("prepayId", "wx" + o.paymentNo); addProperty("nonceStr", o.paymentNo.takeLast(16))
                    addProperty("timeStamp", java.time.Instant.now(s.clock).epochSecond.toString()); addProperty("package", "Sign=WXPay")
                    addProperty("sign", Integer.toHexString((o.orderNo + amount).hashCode()))
                } else {
                    // The order string here carries no sign or sign_type fields, unlike an Alipay
                    // app order string, which the merchant's server signs before the Alipay SDK is
                    // given it.
                    addProperty("orderStr", "app_id=standin&out_trade_no=${o.orderNo}&total_amount=$amount&subject=${o.goods.name}")
                }
            }
            obj("orderNo" to o.orderNo, "paymentNo" to o.paymentNo, "payChannel" to o.payChannel,
                // payProvider 4 is the one the app (PaymentHandler.routePayment) sends to the Alipay SDK.
                "payProvider" to if (o.payChannel == 1) 1 else 4,
                "totalAmount" to amount, "paymentDeadline" to State.format(o.deadline), "type" to "app",
                "url" to null, "payUrl" to null, "pay_url" to null, "username" to u.nickname, "payParams" to payParams)
        }

        // merId: only orders of that status; linkId: only orders of that goods type (1 membership).
        api.on("GET", "api/order/list") { call ->
            val u = call.user(s)
            val status = call.intOrNull("merId")
            val type = call.intOrNull("linkId")
            val list = s.orders.values.filter { it.userId == u.userId && (status == null || s.orderStatus(it) == status) && (type == null || type == 1) }
                .sortedByDescending { it.created }
            page(call, list) { o ->
                obj("orderNo" to o.orderNo, "orderStatus" to s.orderStatus(o), "payStatus" to s.payStatus(o), "orderType" to 1,
                    "goodsNameSnapshot" to o.goods.name, "totalAmount" to State.yuan(o.goods.priceCents),
                    "payAmount" to State.yuan(o.goods.priceCents),
                    "paymentDeadline" to State.format(o.deadline), "paidAt" to o.paidAt?.let(State::format), "createTime" to State.format(o.created))
            }
        }

        api.on("GET", "api/order/pay-status") { call ->
            val u = call.user(s)
            val o = s.orders[call.required("orderNo").trim()]?.takeIf { it.userId == u.userId } ?: throw ApiError("2304", "订单不存在")
            obj("orderNo" to o.orderNo, "paymentNo" to o.paymentNo, "orderStatus" to s.orderStatus(o), "payStatus" to s.payStatus(o),
                "paymentStatus" to s.payStatus(o))
        }
    }

    // ── welfare ──

    private fun welfare(api: ApiStandIn, s: State) {
        val w = s.welfare
        api.on("GET", "api/task/wallet") { call -> w.walletDto(call.user(s)) }
        api.on("GET", "api/task/list") { call -> w.taskList(call.user(s)) }
        api.on("POST", "api/task/sign-in") { call -> w.signIn(call.user(s), call.int("signInType", 1)) }
        api.on("POST", "api/task/receive") { call ->
            w.receive(call.user(s), call.long("stageReportId"), call.long("relationId"), call.long("taskSubId"), call.param("cycleKey"))
        }
        api.on("POST", "api/task/ad-watch") { call ->
            w.adWatched(call.user(s), call.long("relationId") ?: throw ApiError("1001", "relationId 不能为空"))
        }
        api.on("GET", "api/task/ledger/cash") { call -> page(call, w.cashLedger(call.user(s))) { it } }
        api.on("GET", "api/task/ledger/coin") { call -> page(call, w.coinLedger(call.user(s))) { it } }
        api.on("GET", "api/task/withdraw/accounts") { call -> w.accountsDto(call.user(s)) }
        api.on("POST", "api/task/withdraw/account/bind") { call ->
            w.bindAccount(call.user(s), call.int("accountType", 0), call.param("authCode"))
        }
        api.on("POST", "api/task/withdraw/apply") { call ->
            w.applyWithdraw(call.user(s), call.long("withdrawTaskId") ?: throw ApiError("1001", "提现档位不能为空"))
        }
    }

    // ── pictures and videos served by the stand-in itself ──

    private fun media(api: ApiStandIn, s: State) {
        api.file("media/cover/") { name ->
            val id = name.removeSuffix(".png").toLongOrNull() ?: return@file null
            s.works[id] ?: return@file null
            "image/png" to Media.cover(id)
        }
        api.file("media/page/") { name ->
            val (chapter, page) = name.removeSuffix(".png").split('/').let { (it.getOrNull(0)?.toLongOrNull() ?: 0) to (it.getOrNull(1)?.toIntOrNull() ?: 0) }
            val c = s.chapters[chapter] ?: return@file null
            if (page !in 1..c.pages) return@file null
            "image/png" to Media.page(c.work.id, page)
        }
        api.file("media/video/") { name ->
            val c = s.chapters[name.removeSuffix(".mp4").toLongOrNull() ?: 0]?.takeIf { it.work.type == 2 } ?: return@file null
            "video/mp4" to Media.mp4(c.id, c.durationSec)
        }
        api.file("media/avatar/") { name ->
            s.avatars[name.removeSuffix(".png")]?.let { bytes ->
                (if (bytes.size > 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()) "image/jpeg" else "image/png") to bytes
            }
        }
        api.file("media/icon/") { name -> "image/png" to Media.cover(name.hashCode().toLong(), 96, 96) }
    }
}
