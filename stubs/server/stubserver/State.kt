// Part of the API stand-in: its in-memory state (catalogue, users and sessions, SMS codes, bookshelf
// and history, reading gates, reward unlocks, orders, messages), seeded from data/seed.json. Every
// answer of Routes is computed from this state and the request. Callers hold the lock (the server
// runs each handler inside synchronized(state)).
package stubserver

import java.security.SecureRandom
import java.time.Clock
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class Work(
    val id: Long,
    val type: Int, // 1 comic, 2 drama
    val name: String,
    val author: String,
    val intro: String,
    val recommendCopy: String,
    val categoryIds: List<String>,
    val audience: String,
    val status: Int, // isSerializing: 1 serializing, 2 finished, 3 on hiatus
    val hot: Boolean,
    val youth: Boolean,
    var readCount: Long,
    var collectCount: Long,
    val score: String,
    val listed: LocalDateTime,
    val updated: LocalDateTime,
    val baseReads: Map<String, Long>,
    val screenType: Int,
    val isAi: Int,
    val sourceComicId: Long?,
    val adaptDramaIds: List<Long>,
) {
    val chapters = ArrayList<Chapter>()
}

class Chapter(
    val id: Long,
    val work: Work,
    val no: Int,
    val name: String,
    val access: String, // free | ad | vip
    val price: Int,
    val pages: Int,
    val durationSec: Int,
    val published: LocalDateTime,
)

class User(
    val userId: Long,
    var mobile: String?,
    var nickname: String,
    val registerType: Int,
    val registered: LocalDateTime,
) {
    var avatar: String? = null
    var gender: Int = 0
    var birthday: String? = null
    var bio: String? = null
    var email: String? = null
    var vipUntil: LocalDateTime? = null
    var youthMode: Boolean = false
    var youthPassword: String? = null
    var loginType: Int = registerType
    var wechatOpenid: String? = null
    var qqOpenid: String? = null
    var oneClickId: String? = null
}

class Report(val userId: Long, val productId: Long, val type: Int, val text: String, val chapterDesc: String?)

class ShelfEntry(val recordId: Long, val productId: Long, val time: LocalDateTime)

class HistoryEntry(val recordId: Long, val productId: Long, var chapterId: Long, val first: LocalDateTime, var last: LocalDateTime) {
    val readChapters = LinkedHashSet<Long>()
    var positionSec: Int = 0
}

class SmsCode(val mobile: String, val scene: Int, val code: String, val sentAt: LocalDateTime) {
    var used = false
}

class Message(
    val messageId: Long,
    val title: String,
    val content: String,
    val type: Int,
    val source: Int,
    val sendTime: LocalDateTime,
    val jumpType: String?,
    val jumpTarget: String?,
) {
    var read = false
}

class Goods(val id: Long, val code: String, val name: String, val priceCents: Long, val originalCents: Long, val vipDays: Int)

class Order(
    val orderNo: String,
    val paymentNo: String,
    val userId: Long,
    val goods: Goods,
    val payChannel: Int,
    val payScene: Int,
    val clientRequestNo: String?,
    val created: LocalDateTime,
    val deadline: LocalDateTime,
    val sourceProductId: Long?,
) {
    var paidAt: LocalDateTime? = null
    var cancelled = false
}

class RewardTicket(val requestId: String, val viewerKey: String, val chapterId: Long, val minWatchSeconds: Int)

class ReadEvent(val viewerKey: String, val userId: Long?, val chapterId: Long, val productId: Long, val time: LocalDateTime)

/** Who is asking: a signed-in user, or a guest known by its device id. */
class Viewer(val user: User?, val key: String, val isVip: Boolean)

class State(val seed: Seed, var clock: Clock = Clock.systemDefaultZone()) {

    private val random = SecureRandom()
    private val startedAt: LocalDateTime = LocalDateTime.now(clock)
    private var nextId = 500_000L
    fun newId(): Long = ++nextId

    fun now(): LocalDateTime = LocalDateTime.now(clock)
    fun today(): LocalDate = LocalDate.now(clock)

    val guestChapterLimit = seed.guestChapterLimit ?: 5

    // ── catalogue ──

    val categories: List<Pair<String, String>> =
        seed.categories.orEmpty().map { it.categoryId.orEmpty() to it.categoryName.orEmpty() }
    val works = LinkedHashMap<Long, Work>()
    val chapters = LinkedHashMap<Long, Chapter>()

    init {
        for (w in seed.comics.orEmpty()) addWork(w, 1)
        for (w in seed.dramas.orEmpty()) addWork(w, 2)
    }

    private fun addWork(s: SeedWork, type: Int) {
        val id = s.productId!!
        val work = Work(
            id = id, type = type, name = s.name.orEmpty(), author = s.author.orEmpty(), intro = s.intro.orEmpty(),
            recommendCopy = s.recommendCopy.orEmpty(), categoryIds = s.categoryIds.orEmpty(), audience = s.audience.orEmpty(),
            status = s.isSerializing ?: 1, hot = s.isHot == 1, youth = s.youth == true,
            readCount = s.readCount ?: 0, collectCount = s.collectCount ?: 0, score = s.score.orEmpty(),
            listed = startedAt.minusDays((s.listedDaysAgo ?: 0).toLong()),
            updated = startedAt.minusDays((s.updatedDaysAgo ?: 0).toLong()),
            baseReads = s.recentReads.orEmpty(), screenType = s.screenType ?: 1, isAi = s.isAi ?: 0,
            sourceComicId = s.sourceComicId, adaptDramaIds = s.adaptDramaIds.orEmpty(),
        )
        val list = (if (type == 1) s.chapters else s.episodes).orEmpty()
        list.forEachIndexed { i, c ->
            val no = i + 1
            // Chapters were published one a day, the last one on the work's update day.
            val published = work.updated.minusDays((list.size - no).toLong())
            val chapter = Chapter(id * 1000 + no, work, no, c.name.orEmpty(), c.access ?: "free", c.price ?: 0,
                c.pages ?: 3, c.durationSec ?: 5, published)
            work.chapters.add(chapter)
            chapters[chapter.id] = chapter
        }
        works[id] = work
    }

    fun categoryName(id: String): String? = categories.firstOrNull { it.first == id }?.second

    fun work(productId: Long?): Work =
        productId?.let { works[it] } ?: throw ApiError("2101", "作品不存在或已下架")

    fun comics(): List<Work> = works.values.filter { it.type == 1 }

    /** Reads within the last [days] days: the seeded base for that range plus the reads served here. */
    fun readsWithin(work: Work, days: Int?): Long {
        if (days == null) return work.readCount
        val key = when {
            days <= 7 -> "d7"
            days <= 30 -> "d30"
            else -> "d90"
        }
        val since = now().minusDays(days.toLong())
        return (work.baseReads[key] ?: 0) + readLog.count { it.productId == work.id && it.time.isAfter(since) }
    }

    // ── users and sessions ──

    val users = LinkedHashMap<Long, User>()
    private val sessions = HashMap<String, Pair<Long, LocalDateTime>>()
    private val sessionDays = (seed.sessionDays ?: 30).toLong()
    lateinit var welfare: Welfare

    fun userByToken(token: String?): User? {
        val (userId, expires) = sessions[token ?: return null] ?: return null
        if (expires.isBefore(now())) {
            sessions.remove(token)
            return null
        }
        return users[userId]
    }

    /** The signed-in user, or a blank-code failure: the app then drops its login. */
    fun requireUser(token: String?): User =
        userByToken(token) ?: throw ApiError("", if (token == null) "请先登录" else "登录已失效，请重新登录")

    fun viewer(token: String?, deviceId: String?): Viewer {
        val user = userByToken(token)
        return if (user != null) Viewer(user, "u:${user.userId}", isVip(user))
        else Viewer(null, "g:${deviceId?.takeIf { it.isNotBlank() } ?: "anonymous"}", false)
    }

    fun isVip(user: User): Boolean = user.vipUntil?.isAfter(now()) == true

    private fun openSession(user: User): String {
        val token = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        sessions[token] = user.userId to now().plusDays(sessionDays)
        return token
    }

    val sessionSeconds: Long get() = sessionDays * 24 * 3600

    fun logout(token: String?) {
        if (token != null) sessions.remove(token)
    }

    private fun newUser(mobile: String?, registerType: Int): User {
        val id = newId()
        val user = User(id, mobile, "漫友" + (mobile?.takeLast(4) ?: id.toString().takeLast(4)), registerType, now())
        users[id] = user
        welfare.onRegistered(user)
        welcome(user)
        return user
    }

    class LoginResult(val user: User, val token: String, val newUser: Boolean)

    /**
     * loginType 1: mobile + SMS code (scene 1); 2: one-click login token; 3: WeChat auth code;
     * 4: QQ access token. An unknown mobile or third-party id registers a new user.
     */
    fun login(loginType: Int, mobile: String?, smsCode: String?, authToken: String?, accessToken: String?,
              authCode: String?, agreementAccepted: Boolean): LoginResult {
        if (!agreementAccepted) throw ApiError("1002", "请先阅读并同意用户协议和隐私政策")
        var created = false
        val user: User = when (loginType) {
            1 -> {
                val phone = checkMobile(mobile)
                consumeSms(phone, 1, smsCode)
                users.values.firstOrNull { it.mobile == phone } ?: newUser(phone, 1).also { created = true }
            }
            2 -> {
                // Unlike a carrier one-click login, which trades its token for the device's phone
                // number, this stub uses the token text itself as the account key. So the account
                // it creates has no mobile, and only the exact same token finds that account
                // again.
                val id = "onekey:" + (authToken?.takeIf { it.isNotBlank() } ?: throw ApiError("1001", "一键登录凭证为空"))
                users.values.firstOrNull { it.oneClickId == id }
                    ?: newUser(null, 2).also { it.oneClickId = id; created = true }
            }
            3 -> {
                val openid = thirdPartyId("wx", authCode)
                users.values.firstOrNull { it.wechatOpenid == openid }
                    ?: newUser(null, 3).also { it.wechatOpenid = openid; created = true }
            }
            4 -> {
                val openid = thirdPartyId("qq", accessToken)
                users.values.firstOrNull { it.qqOpenid == openid }
                    ?: newUser(null, 4).also { it.qqOpenid = openid; created = true }
            }
            else -> throw ApiError("1011", "不支持的登录方式")
        }
        user.loginType = loginType
        return LoginResult(user, openSession(user), created)
    }

    /** The stand-in's "third party": the same code or token always names the same account. */
    fun thirdPartyId(prefix: String, credential: String?): String {
        val c = credential?.trim()?.takeIf { it.isNotEmpty() } ?: throw ApiError("1001", "授权凭证为空")
        return prefix + "_" + Integer.toHexString(c.hashCode())
    }

    fun cancelAccount(user: User, token: String?, smsCode: String?) {
        if (smsCode != null) consumeSms(user.mobile ?: throw ApiError("1001", "账号未绑定手机号"), 5, smsCode)
        users.remove(user.userId)
        sessions.entries.removeIf { it.value.first == user.userId }
        shelves.remove(user.userId)
        histories.remove(user.userId)
        inboxes.remove(user.userId)
        logout(token)
    }

    fun checkMobile(mobile: String?): String {
        val m = mobile?.trim().orEmpty()
        if (!Regex("1\\d{10}").matches(m)) throw ApiError("1001", "请输入正确的手机号")
        return m
    }

    // ── SMS codes ──

    private val smsCodes = ArrayList<SmsCode>()
    private val smsMinutes = (seed.smsCodeMinutes ?: 5).toLong()
    private val smsResend = (seed.smsResendSeconds ?: 60).toLong()

    /** Where a sent code goes besides the state (the stand-in started alone prints it: its "SMS gateway"). */
    var onSms: ((mobile: String, code: String) -> Unit)? = null

    /** The last code sent to [mobile] (any scene), for tests. */
    fun lastSmsCode(mobile: String): String? = smsCodes.lastOrNull { it.mobile == mobile }?.code

    /**
     * Generates and stores a code. Scene 1 login (any mobile); 2 bind a new mobile (signed in, mobile
     * not used by another account); 3 youth-mode reset and 5 verify the current mobile (signed in,
     * the account's own mobile).
     */
    fun sendSms(user: User?, mobile: String?, scene: Int?): Int {
        val phone: String = when (scene) {
            1 -> checkMobile(mobile)
            2 -> {
                val u = user ?: throw ApiError("", "请先登录")
                val m = checkMobile(mobile)
                if (users.values.any { it.mobile == m && it.userId != u.userId }) throw ApiError("1030", "该手机号已被其他账号占用")
                if (m == u.mobile) throw ApiError("1001", "新手机号不能与当前手机号相同")
                m
            }
            3, 5 -> {
                val u = user ?: throw ApiError("", "请先登录")
                val own = u.mobile ?: throw ApiError("1001", "当前账号未绑定手机号")
                if (mobile != null && mobile.trim() != own) throw ApiError("1001", "手机号与当前绑定的手机号不一致")
                own
            }
            else -> throw ApiError("1001", "验证码场景不正确")
        }
        val last = smsCodes.lastOrNull { it.mobile == phone && it.scene == scene }
        if (last != null) {
            val wait = smsResend - java.time.Duration.between(last.sentAt, now()).seconds
            if (wait > 0) throw ApiError("1040", "验证码发送过于频繁，请${wait}秒后再试")
        }
        val code = (random.nextInt(900_000) + 100_000).toString()
        smsCodes.add(SmsCode(phone, scene, code, now()))
        onSms?.invoke(phone, code)
        return smsResend.toInt()
    }

    /** Checks and uses up the last code sent to [mobile] for [scene]. */
    fun consumeSms(mobile: String, scene: Int, code: String?) {
        val c = code?.trim()?.takeIf { it.isNotEmpty() } ?: throw ApiError("1001", "请输入验证码")
        val sent = smsCodes.lastOrNull { it.mobile == mobile && it.scene == scene }
            ?: throw ApiError("1041", "请先获取验证码")
        if (sent.used || sent.sentAt.plusMinutes(smsMinutes).isBefore(now())) throw ApiError("1042", "验证码已失效，请重新获取")
        if (sent.code != c) throw ApiError("1043", "验证码错误")
        sent.used = true
    }

    private val verifyTokens = HashMap<String, Triple<Long, Int, LocalDateTime>>()

    /** Checks an SMS code sent to the user's own mobile for [scene] and issues a verify token. */
    fun verifySms(user: User, scene: Int, code: String?): String {
        val mobile = user.mobile ?: throw ApiError("1001", "当前账号未绑定手机号")
        consumeSms(mobile, scene, code)
        val token = "vt_" + ByteArray(12).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        verifyTokens[token] = Triple(user.userId, scene, now().plusMinutes(10))
        return token
    }

    fun useVerifyToken(user: User, scene: Int, token: String?): Boolean {
        val t = verifyTokens[token ?: return false] ?: return false
        if (t.first != user.userId || t.second != scene || t.third.isBefore(now())) return false
        verifyTokens.remove(token)
        return true
    }

    fun changeMobile(user: User, mobile: String?, smsCode: String?, verifyToken: String?) {
        val m = checkMobile(mobile)
        // An account that has a mobile proves it first (scene 5); one without binds directly.
        if (user.mobile != null && !useVerifyToken(user, 5, verifyToken)) throw ApiError("1044", "身份验证已失效，请重新验证原手机号")
        if (users.values.any { it.mobile == m && it.userId != user.userId }) throw ApiError("1030", "该手机号已被其他账号占用")
        consumeSms(m, 2, smsCode)
        user.mobile = m
    }

    fun bind(user: User, authType: Int, authCode: String?, accessToken: String?) {
        when (authType) {
            3 -> {
                val id = thirdPartyId("wx", authCode)
                if (users.values.any { it.wechatOpenid == id && it.userId != user.userId }) throw ApiError("1053", "该微信已被其他账号绑定")
                user.wechatOpenid = id
            }
            4 -> {
                val id = thirdPartyId("qq", accessToken)
                if (users.values.any { it.qqOpenid == id && it.userId != user.userId }) throw ApiError("1053", "该QQ已被其他账号绑定")
                user.qqOpenid = id
            }
            else -> throw ApiError("1011", "不支持的绑定类型")
        }
    }

    fun unbind(user: User, authType: Int) {
        val bound = when (authType) {
            3 -> user.wechatOpenid != null
            4 -> user.qqOpenid != null
            else -> throw ApiError("1011", "不支持的绑定类型")
        }
        if (!bound) throw ApiError("1055", "当前账号未绑定该登录方式")
        if (user.registerType == authType) throw ApiError("1057", "注册方式不可解绑")
        val others = listOfNotNull(user.mobile, user.oneClickId, user.wechatOpenid.takeIf { authType != 3 },
            user.qqOpenid.takeIf { authType != 4 })
        if (others.isEmpty()) throw ApiError("1054", "请先绑定其他登录方式")
        if (authType == 3) user.wechatOpenid = null else user.qqOpenid = null
    }

    fun setYouthMode(user: User, enabled: Boolean, password: String?, confirm: String?) {
        val p = password?.trim().orEmpty()
        if (enabled) {
            if (!Regex("\\d{4}").matches(p)) throw ApiError("1001", "请输入4位数字密码")
            if (confirm != null && confirm.trim() != p) throw ApiError("1001", "两次输入的密码不一致")
            user.youthPassword = p
            user.youthMode = true
        } else {
            if (!user.youthMode) return
            if (user.youthPassword != p) throw ApiError("1060", "密码错误")
            user.youthMode = false
        }
    }

    fun resetYouthPassword(user: User, verifyToken: String?, smsCode: String?, newPassword: String, confirm: String) {
        val ok = useVerifyToken(user, 3, verifyToken) ||
            (smsCode != null && user.mobile != null && runCatching { consumeSms(user.mobile!!, 3, smsCode) }.isSuccess)
        if (!ok) throw ApiError("1044", "身份验证已失效，请重新获取验证码")
        if (!Regex("\\d{4}").matches(newPassword.trim())) throw ApiError("1001", "请输入4位数字密码")
        if (newPassword.trim() != confirm.trim()) throw ApiError("1001", "两次输入的密码不一致")
        user.youthPassword = newPassword.trim()
    }

    val feedback = ArrayList<Triple<Long?, String, Int>>()

    /** Work reports (POST api/comic/report). */
    val reports = ArrayList<Report>()

    // ── avatars ──

    val avatars = HashMap<String, ByteArray>()

    fun storeAvatar(user: User, base64: String?): String {
        val raw = base64?.substringAfter("base64,")?.trim().orEmpty()
        val bytes = runCatching { java.util.Base64.getMimeDecoder().decode(raw) }.getOrNull()
        if (bytes == null || bytes.isEmpty()) throw ApiError("1001", "头像图片无效")
        val name = "${user.userId}-${newId()}"
        avatars[name] = bytes
        return name
    }

    // ── bookshelf, history, reading ──

    val shelves = HashMap<Long, LinkedHashMap<Long, ShelfEntry>>()
    val histories = HashMap<Long, LinkedHashMap<Long, HistoryEntry>>()
    val readLog = ArrayList<ReadEvent>()
    private val unlocked = HashMap<String, MutableSet<Long>>()
    private val tickets = HashMap<String, RewardTicket>()
    val progress = HashMap<String, MutableMap<Long, Int>>()

    fun shelf(user: User) = shelves.getOrPut(user.userId) { LinkedHashMap() }
    fun history(user: User) = histories.getOrPut(user.userId) { LinkedHashMap() }

    fun onShelf(user: User?, productId: Long) = user != null && shelves[user.userId]?.containsKey(productId) == true

    fun addToShelf(user: User, productId: Long, time: LocalDateTime = now()): Boolean {
        val work = work(productId)
        val shelf = shelf(user)
        if (!shelf.containsKey(productId)) {
            shelf[productId] = ShelfEntry(newId(), productId, time)
            work.collectCount++
            welfare.onShelved(user, time)
        }
        return true
    }

    fun deleteRecords(user: User, tabType: Int, productIds: String) {
        val ids = productIds.split(',').mapNotNull { it.trim().toLongOrNull() }
        if (ids.isEmpty()) throw ApiError("1001", "请选择要删除的作品")
        when (tabType) {
            1 -> ids.forEach { id -> if (shelf(user).remove(id) != null) works[id]?.let { it.collectCount = maxOf(0, it.collectCount - 1) } }
            2 -> ids.forEach { history(user).remove(it) }
            else -> throw ApiError("1001", "tabType 不正确")
        }
    }

    fun recordRead(user: User?, chapter: Chapter, time: LocalDateTime = now(), count: Boolean = true, viewerKey: String? = null) {
        if (count) {
            chapter.work.readCount++
            readLog.add(ReadEvent(viewerKey ?: "u:${user?.userId}", user?.userId, chapter.id, chapter.work.id, time))
        }
        if (user == null) return
        val h = history(user)
        val entry = h.remove(chapter.work.id)?.also { it.chapterId = chapter.id; it.last = time }
            ?: HistoryEntry(newId(), chapter.work.id, chapter.id, time, time)
        entry.readChapters.add(chapter.id)
        h[chapter.work.id] = entry // re-inserted: the most recent read comes last
    }

    /** Distinct chapters the viewer has opened (guests: the reading gate counts these). */
    private fun chaptersReadBy(viewerKey: String): Set<Long> =
        readLog.filter { it.viewerKey == viewerKey }.map { it.chapterId }.toSet()

    fun isUnlocked(viewer: Viewer, chapter: Chapter): Boolean = when (chapter.access) {
        "free" -> true
        "vip" -> viewer.isVip
        else -> viewer.isVip || unlocked[viewer.key]?.contains(chapter.id) == true
    }

    class ReadResult(val chapter: Chapter, val blocked: Boolean, val ticket: RewardTicket?)

    /**
     * Opens a comic chapter (the first one when [chapterId] is null). 2101 unknown work or chapter;
     * 2120 a guest past the guest limit opening a new chapter; 2110 a member-only chapter for a
     * non-member. A chapter unlocked by a rewarded video comes back blocked, with a reward ticket.
     */
    fun readChapter(viewer: Viewer, productId: Long?, chapterId: Long?): ReadResult {
        val work = work(productId)
        val chapter = if (chapterId == null) work.chapters.firstOrNull() else chapters[chapterId]?.takeIf { it.work === work }
        chapter ?: throw ApiError("2101", "章节不存在")
        if (viewer.user == null) {
            val read = chaptersReadBy(viewer.key)
            if (chapter.id !in read && read.size >= guestChapterLimit) throw ApiError("2120", "游客最多阅读${guestChapterLimit}章，请登录后继续")
        }
        if (chapter.access == "vip" && !viewer.isVip) throw ApiError("2110", "该章节需要开通会员后阅读")
        if (!isUnlocked(viewer, chapter)) {
            return ReadResult(chapter, true, issueTicket(viewer, chapter))
        }
        recordRead(viewer.user, chapter, viewerKey = viewer.key)
        return ReadResult(chapter, false, null)
    }

    fun issueTicket(viewer: Viewer, chapter: Chapter): RewardTicket {
        tickets.values.firstOrNull { it.viewerKey == viewer.key && it.chapterId == chapter.id }?.let { return it }
        val t = RewardTicket("rw_" + ByteArray(8).also(random::nextBytes).joinToString("") { "%02x".format(it) },
            viewer.key, chapter.id, if (chapter.work.type == 2) 15 else 10)
        tickets[t.requestId] = t
        return t
    }

    /** A rewarded video was watched: unlocks the ticket's chapter when it was watched long enough. */
    fun completeReward(requestId: String?, watchDurationSec: Int): Boolean {
        val t = tickets[requestId?.trim() ?: ""] ?: throw ApiError("2130", "解锁请求无效或已使用")
        if (watchDurationSec < t.minWatchSeconds) return false
        tickets.remove(t.requestId)
        unlocked.getOrPut(t.viewerKey) { HashSet() }.add(t.chapterId)
        return true
    }

    fun episodesWatched(viewer: Viewer, drama: Work): Int =
        readLog.filter { it.viewerKey == viewer.key && it.productId == drama.id }.map { it.chapterId }.toSet().size

    fun reportProgress(viewer: Viewer, productId: Long, chapterId: Long, playTime: Int) {
        val chapter = chapters[chapterId]?.takeIf { it.work.id == productId } ?: throw ApiError("2101", "剧集不存在")
        progress.getOrPut(viewer.key) { HashMap() }[chapterId] = maxOf(0, playTime)
        val user = viewer.user ?: return
        if (history(user)[productId]?.chapterId != chapterId) recordRead(user, chapter, count = false)
        history(user)[productId]!!.positionSec = maxOf(0, playTime)
    }

    // ── search ──

    val searchCounts = LinkedHashMap<String, Int>()

    fun search(keyword: String?): List<Work> {
        val k = keyword?.trim()?.takeIf { it.isNotEmpty() } ?: throw ApiError("1001", "请输入搜索关键词")
        searchCounts[k] = (searchCounts[k] ?: 0) + 1
        fun score(w: Work): Int = when {
            w.name.contains(k, ignoreCase = true) -> 3
            w.author.contains(k, ignoreCase = true) -> 2
            w.categoryIds.any { categoryName(it)?.contains(k) == true } -> 1
            w.intro.contains(k, ignoreCase = true) -> 1
            else -> 0
        }
        return works.values.map { it to score(it) }.filter { it.second > 0 }
            .sortedWith(compareByDescending<Pair<Work, Int>> { it.second }.thenByDescending { it.first.readCount })
            .map { it.first }
    }

    /** Hint keywords: the most searched first (searched at least twice), then the seeded ones. */
    fun searchKeywords(): List<String> {
        val searched = searchCounts.entries.filter { it.value >= 2 }.sortedByDescending { it.value }.map { it.key }
        return (searched + seed.searchKeywords.orEmpty()).distinct().take(10)
    }

    // ── goods and orders ──

    val goods: List<Goods> = seed.goods.orEmpty().map {
        Goods(it.productId!!, it.productCode.orEmpty(), it.productName.orEmpty(), cents(it.price ?: 0.0), cents(it.originalPrice ?: 0.0), it.vipDays ?: 0)
    }
    val orders = LinkedHashMap<String, Order>()
    private val orderMinutes = (seed.orderPayMinutes ?: 15).toLong()

    fun createOrder(user: User, goodsId: Long, payChannel: Int, payScene: Int, clientRequestNo: String?, sourceProductId: Long?): Order {
        clientRequestNo?.takeIf { it.isNotBlank() }?.let { no ->
            orders.values.firstOrNull { it.userId == user.userId && it.clientRequestNo == no }?.let { return it }
        }
        val g = goods.firstOrNull { it.id == goodsId } ?: throw ApiError("2301", "商品不存在")
        if (seed.payMethods.orEmpty().none { it.payChannel == payChannel }) throw ApiError("2302", "不支持的支付方式")
        if (user.youthMode) throw ApiError("2303", "青少年模式下无法购买")
        val stamp = now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
        val order = Order("ORD$stamp${newId()}", "PAY$stamp${newId()}", user.userId, g, payChannel, payScene,
            clientRequestNo, now(), now().plusMinutes(orderMinutes), sourceProductId)
        orders[order.orderNo] = order
        return order
    }

    /** 0 pending, 1 paid, 4 cancelled, 5 closed (not paid in time). */
    fun orderStatus(o: Order): Int = when {
        o.paidAt != null -> 1
        o.cancelled -> 4
        o.deadline.isBefore(now()) -> 5
        else -> 0
    }

    /** Pay status: 0 unpaid, 2 paid (what the app's isSuccessStatus looks for). */
    fun payStatus(o: Order): Int = if (o.paidAt != null) 2 else 0

    /** For tests only: the payment of [orderNo] went through; the buyer becomes (or stays longer) a member. */
    fun markOrderPaid(orderNo: String) {
        val order = orders[orderNo] ?: throw IllegalArgumentException("no order $orderNo")
        if (order.paidAt != null) return
        check(orderStatus(order) == 0) { "order $orderNo is not pending" }
        order.paidAt = now()
        val user = users[order.userId] ?: return
        val from = user.vipUntil?.takeIf { it.isAfter(now()) } ?: now()
        user.vipUntil = from.plusDays(order.goods.vipDays.toLong())
        deliver(user, "会员开通成功", "您已成功开通${order.goods.name}，有效期至${format(user.vipUntil!!)}。", 1, "4", "vip")
    }

    // ── messages ──

    val inboxes = HashMap<Long, MutableList<Message>>()
    fun inbox(user: User) = inboxes.getOrPut(user.userId) { ArrayList() }

    private fun welcome(user: User) {
        for (m in seed.broadcastMessages.orEmpty()) {
            inbox(user).add(Message(newId(), m.title.orEmpty(), m.content.orEmpty(), m.messageType ?: 1, m.messageSource ?: 1,
                startedAt.minusDays((m.daysAgo ?: 0).toLong()), m.jumpType, m.jumpTarget))
        }
    }

    fun deliver(user: User, title: String, content: String, type: Int, jumpType: String? = null, jumpTarget: String? = null) {
        inbox(user).add(Message(newId(), title, content, type, 1, now(), jumpType, jumpTarget))
    }

    fun messages(user: User, type: Int?, source: Int?): List<Message> =
        inbox(user).filter { (type == null || it.type == type) && (source == null || it.source == source) }
            .sortedByDescending { it.sendTime }

    fun markRead(user: User, ids: List<Long>, source: Int?) {
        inbox(user).filter { (ids.isEmpty() || it.messageId in ids) && (source == null || it.source == source) }
            .forEach { it.read = true }
    }

    fun clearMessages(user: User, type: Int?) {
        inbox(user).removeIf { type == null || it.type == type }
    }

    // ── misc ──

    val retainReports = ArrayList<Map<String, Any?>>()

    // Last, so that every collection above exists before the seeded users fill them.
    init {
        welfare = Welfare(this)
        for (s in seed.users.orEmpty()) {
            val registered = startedAt.minusDays((s.registeredDaysAgo ?: 0).toLong())
            val user = User(s.userId!!, s.mobile, s.nickname ?: "漫友", s.registerType ?: 1, registered)
            users[user.userId] = user
            nextId = maxOf(nextId, user.userId)
            welcome(user)
            s.shelf.orEmpty().forEach { addToShelf(user, it, registered.plusDays(1)) }
            s.history.orEmpty().forEach { h ->
                val chapter = work(h.productId).chapters.getOrNull((h.chapterNo ?: 1) - 1) ?: return@forEach
                recordRead(user, chapter, startedAt.minusDays((h.daysAgo ?: 0).toLong()), count = false)
            }
        }
    }

    companion object {
        fun seeded(): State = State(Seed.load())

        private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        fun format(t: LocalDateTime): String = t.format(TIME)
        fun cents(yuan: Double): Long = Math.round(yuan * 100)
        fun yuan(cents: Long): Double = cents / 100.0

        /** Compares dotted versions numerically ("1.0.10" > "1.0.9"). */
        fun compareVersions(a: String, b: String): Int {
            val x = a.split('.').map { it.trim().toIntOrNull() ?: 0 }
            val y = b.split('.').map { it.trim().toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(x.size, y.size)) {
                val c = (x.getOrNull(i) ?: 0).compareTo(y.getOrNull(i) ?: 0)
                if (c != 0) return c
            }
            return 0
        }
    }
}
