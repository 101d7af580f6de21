// Part of the API stand-in: the welfare centre (coin/cash wallet and ledgers, daily and new-user
// sign-in, tasks with stages, rewarded-video tasks, withdrawal tiers and accounts), computed per user
// and per day from what the user did (chapters read, works shelved, videos watched, sign-ins).
//
// Status values as the app reads them (app/welfare): taskStatus / completeStatus 0 unfinished,
// 1 in progress, 2 waiting to receive, 3 finished, 4 received; signInStatus 0 future, 1 can sign,
// 2 signed, 5 expired. Group taskType 1 daily sign-in, 2 new user, 3 withdrawal, others plain tasks.
package stubserver

import java.time.LocalDate
import java.time.format.DateTimeFormatter

fun obj(vararg pairs: Pair<String, Any?>): LinkedHashMap<String, Any?> = linkedMapOf(*pairs)

class Welfare(private val state: State) {

    private val cfg = state.seed.welfare ?: SeedWelfare()
    private val rate = cfg.exchangeRate ?: 10_000L
    private val groups = cfg.groups.orEmpty()
    private val tasks: List<SeedTask> = groups.flatMap { it.subTasks.orEmpty() }
    private val withdrawChannels = cfg.withdrawChannels.orEmpty()

    class Wallet {
        var coins = 0L
        var totalCoinIncome = 0L
        var totalExchangeCoin = 0L
        var cashCents = 0L
        var frozenCents = 0L
        var totalExchangeCents = 0L
        var totalWithdrawCents = 0L
        var lastSettled: LocalDate? = null
    }

    class Entry(val id: Long, val bizType: Int, val bizTypeDesc: String, val direction: Int, val change: Long, val after: Long,
                val remark: String, val time: java.time.LocalDateTime, val cashType: Int = 1)

    class Account(val id: Long, val accountType: Int, val identity: String, val created: java.time.LocalDateTime)

    class Withdrawal(val no: String, val userId: Long, val taskSubId: Long, val cycleKey: String, val cents: Long,
                     val auditType: Int, val time: java.time.LocalDateTime) {
        var status = 1 // 1 under review, 2 paid out
    }

    private val wallets = HashMap<Long, Wallet>()
    private val coinLedger = HashMap<Long, MutableList<Entry>>()
    private val cashLedger = HashMap<Long, MutableList<Entry>>()
    private val signIns = HashMap<Pair<Long, Int>, MutableList<LocalDate>>()
    private val received = HashSet<String>()
    private val relations = HashMap<String, Long>()
    private val relationKeys = HashMap<Long, String>()
    private val reports = HashMap<String, Long>()
    private val reportKeys = HashMap<Long, String>()
    private val adWatches = HashMap<String, Int>()
    private val shelvedOn = HashMap<Long, MutableList<LocalDate>>()
    private val accounts = HashMap<Long, MutableList<Account>>()
    private val withdrawals = ArrayList<Withdrawal>()

    private val day = DateTimeFormatter.ofPattern("yyyyMMdd")

    // ── hooks from State ──

    fun onRegistered(user: User) {
        val w = wallet(user)
        w.lastSettled = user.registered.toLocalDate()
        val bonus = State.cents(cfg.newUserCash ?: 0.0)
        if (bonus > 0) addCash(user, bonus, 1, "新人红包", "注册奖励")
    }

    fun onShelved(user: User, time: java.time.LocalDateTime) {
        shelvedOn.getOrPut(user.userId) { ArrayList() }.add(time.toLocalDate())
    }

    // ── wallet ──

    private fun wallet(user: User): Wallet = wallets.getOrPut(user.userId) { Wallet().also { it.lastSettled = user.registered.toLocalDate() } }

    /** Coins earned before today are exchanged into cash once a day (rate coins = 1 yuan). */
    private fun settle(user: User): Wallet {
        val w = wallet(user)
        val today = state.today()
        if (w.lastSettled != null && w.lastSettled!! < today) {
            val earnedBefore = coinLedger[user.userId].orEmpty()
                .filter { it.direction == 1 && it.time.toLocalDate() < today && it.time.toLocalDate() >= w.lastSettled!! }
                .sumOf { it.change }
            val cents = minOf(earnedBefore, w.coins) * 100 / rate
            if (cents > 0) {
                val coins = cents * rate / 100
                w.coins -= coins
                w.totalExchangeCoin += coins
                coinLedger.getOrPut(user.userId) { ArrayList() }
                    .add(Entry(state.newId(), 9, "金币兑换", 2, coins, w.coins, "每日自动兑换", state.now()))
                w.totalExchangeCents += cents
                addCash(user, cents, 9, "金币兑换", "${coins}金币兑换")
            }
        }
        w.lastSettled = today
        return w
    }

    private fun addCoins(user: User, coins: Long, bizType: Int, desc: String, remark: String) {
        if (coins <= 0) return
        val w = wallet(user)
        w.coins += coins
        w.totalCoinIncome += coins
        coinLedger.getOrPut(user.userId) { ArrayList() }.add(Entry(state.newId(), bizType, desc, 1, coins, w.coins, remark, state.now()))
    }

    private fun addCash(user: User, cents: Long, bizType: Int, desc: String, remark: String) {
        val w = wallet(user)
        w.cashCents += cents
        cashLedger.getOrPut(user.userId) { ArrayList() }
            .add(Entry(state.newId(), bizType, desc, if (cents >= 0) 1 else 2, kotlin.math.abs(cents), w.cashCents, remark, state.now()))
    }

    fun walletDto(user: User): Map<String, Any?> {
        val w = settle(user)
        return obj(
            "coinBalance" to w.coins,
            "totalCoinIncome" to w.totalCoinIncome,
            "totalExchangeCoin" to w.totalExchangeCoin,
            "cashBalance" to State.yuan(w.cashCents),
            "frozenCashAmount" to State.yuan(w.frozenCents),
            "totalExchangeAmount" to State.yuan(w.totalExchangeCents),
            "totalWithdrawAmount" to State.yuan(w.totalWithdrawCents),
            "exchangeRateDesc" to "${rate}金币≈1元，每日凌晨自动兑换",
        )
    }

    fun coinLedger(user: User): List<Map<String, Any?>> {
        settle(user)
        return coinLedger[user.userId].orEmpty().asReversed().map {
            obj("id" to it.id, "bizType" to it.bizType, "bizTypeDesc" to it.bizTypeDesc, "direction" to it.direction,
                "directionDesc" to if (it.direction == 1) "收入" else "支出", "changeCoin" to if (it.direction == 1) it.change else -it.change,
                "afterCoinBalance" to it.after, "remark" to it.remark, "occurredTime" to State.format(it.time))
        }
    }

    fun cashLedger(user: User): List<Map<String, Any?>> {
        settle(user)
        return cashLedger[user.userId].orEmpty().asReversed().map {
            obj("id" to it.id, "bizType" to it.bizType, "bizTypeDesc" to it.bizTypeDesc, "cashType" to it.cashType,
                "cashTypeDesc" to "现金", "direction" to it.direction, "directionDesc" to if (it.direction == 1) "收入" else "支出",
                "changeAmount" to State.yuan(if (it.direction == 1) it.change else -it.change), "afterCashBalance" to State.yuan(it.after), "remark" to it.remark,
                "occurredTime" to State.format(it.time))
        }
    }

    // ── task bookkeeping ──

    private fun cycleKey(user: User, t: SeedTask): String = when (t.cycle) {
        "daily" -> state.today().format(day)
        "signin" -> "signin-" + dailyCycle(user, t).first.format(day)
        else -> "once"
    }

    private fun relationId(user: User, t: SeedTask, cycle: String): Long {
        val key = "${user.userId}|${t.taskSubId}|$cycle"
        return relations.getOrPut(key) { state.newId().also { relationKeys[it] = key } }
    }

    private fun reportId(user: User, t: SeedTask, cycle: String, order: Int): Long {
        val key = "${user.userId}|${t.taskSubId}|$cycle|$order"
        return reports.getOrPut(key) { state.newId().also { reportKeys[it] = key } }
    }

    private fun isReceived(user: User, t: SeedTask, cycle: String, order: Int) = "${user.userId}|${t.taskSubId}|$cycle|$order" in received

    /** How far the user got on [t] in its current cycle. */
    private fun progress(user: User, t: SeedTask): Int {
        val today = state.today()
        return when (t.kind) {
            "bindMobile" -> if (user.mobile != null) 1 else 0
            "readChapters" -> state.readLog.filter { it.userId == user.userId && it.time.toLocalDate() == today && state.works[it.productId]?.type == 1 }
                .map { it.chapterId }.toSet().size
            "adWatch", "withdraw" -> adWatches["${user.userId}|${t.taskSubId}|${today.format(day)}"] ?: 0
            "shelf" -> shelvedOn[user.userId].orEmpty().count { it == today }
            else -> 0
        }
    }

    /** The stages of a plain task: its seeded stages, or one stage made of the task itself. */
    private fun stagesOf(t: SeedTask): List<SeedStage> =
        t.stages ?: listOf(SeedStage().apply { stageName = t.title; targetValue = t.targetValue ?: 1; rewardCoin = t.rewardCoin })

    private fun stageStatus(user: User, t: SeedTask, cycle: String, order: Int, stage: SeedStage, current: Int): Int {
        val target = stage.targetValue ?: 1
        return when {
            current >= target && (t.kind == "withdraw") -> 3
            current >= target && (t.autoGrant == true || isReceived(user, t, cycle, order)) -> 4
            current >= target -> 2
            current > 0 -> 1
            else -> 0
        }
    }

    private fun subStatus(stageStatuses: List<Int>): Int = when {
        stageStatuses.all { it == 4 } -> 4
        stageStatuses.any { it == 2 } -> 2
        stageStatuses.any { it == 1 || it == 4 } -> 1
        else -> 0
    }

    private val statusDesc = mapOf(0 to "未完成", 1 to "进行中", 2 to "待领取", 3 to "已完成", 4 to "已领取", 5 to "已错过")

    // ── sign-in ──

    private fun signed(user: User, type: Int) = signIns.getOrPut(user.userId to type) { ArrayList() }

    /** Start of the current 7-day (stage count) daily sign-in cycle, and how many days of it are signed. */
    private fun dailyCycle(user: User, t: SeedTask): Pair<LocalDate, Int> {
        val days = signed(user, t.signInType ?: 1).toSet()
        val size = t.stages.orEmpty().size.coerceAtLeast(1)
        val today = state.today()
        val end = when {
            today in days -> today
            today.minusDays(1) in days -> today.minusDays(1)
            else -> return today to 0
        }
        var len = 0
        while (end.minusDays(len.toLong()) in days) len++
        val pos = (len - 1) % size
        if (end != today && pos == size - 1) return today to 0 // the cycle ended yesterday
        return end.minusDays(pos.toLong()) to pos + 1
    }

    private fun newUserWindowOpen(user: User) = !user.registered.toLocalDate().plusDays(7).isBefore(state.today())

    private fun signInStages(user: User, t: SeedTask, cycle: String): List<Map<String, Any?>> {
        val type = t.signInType ?: 1
        val today = state.today()
        val days = signed(user, type)
        val stages = t.stages.orEmpty()
        return stages.mapIndexed { i, s ->
            val order = i + 1
            val date: LocalDate
            val status: Int
            if (t.cycle == "signin") {
                date = dailyCycle(user, t).first.plusDays(i.toLong())
                status = when {
                    date in days -> 2
                    date == today -> 1
                    else -> 0
                }
            } else {
                val signedToday = today in days
                when {
                    i < days.size -> { date = days[i]; status = 2 }
                    !newUserWindowOpen(user) -> { date = today; status = 5 }
                    else -> {
                        date = today.plusDays((i - days.size + if (signedToday) 1 else 0).toLong())
                        status = if (date == today) 1 else 0
                    }
                }
            }
            obj(
                "stageId" to t.taskSubId!! * 10 + order,
                "stageReportId" to if (status == 2) reportId(user, t, cycle, order) else null,
                "stageOrder" to order,
                "stageName" to s.stageName,
                "targetValue" to 1,
                "currentValue" to if (status == 2) 1 else 0,
                "rewardCoin" to s.rewardCoin,
                "completeStatus" to if (status == 2) 4 else 0,
                "completeStatusDesc" to if (status == 2) "已领取" else "未完成",
                "signDate" to date.toString(),
                "signInStatus" to status,
                "signInStatusDesc" to when (status) { 2 -> "已签到"; 1 -> "可签到"; 5 -> "已过期"; else -> "待签到" },
                "canSignIn" to (status == 1),
                "canReissue" to false,
                "userAction" to t.userAction,
                "actionType" to t.actionType,
                "jumpType" to null,
                "jumpValue" to null,
            )
        }
    }

    /** Signs in for today ([signInType] 1 daily, 2 new user); one result per rewarded stage. */
    fun signIn(user: User, signInType: Int): List<Map<String, Any?>> {
        val t = tasks.firstOrNull { it.kind == "signin" && it.signInType == signInType }
            ?: throw ApiError("1001", "不支持的签到类型")
        val days = signed(user, signInType)
        val today = state.today()
        if (today in days) throw ApiError("3201", "今日已签到")
        val stages = t.stages.orEmpty()
        val index: Int = if (t.cycle == "signin") {
            dailyCycle(user, t).second % stages.size.coerceAtLeast(1)
        } else {
            if (days.size >= stages.size) throw ApiError("3202", "新人签到已全部完成")
            if (!newUserWindowOpen(user)) throw ApiError("3203", "新人签到活动已结束")
            days.size
        }
        val stage = stages.getOrNull(index) ?: throw ApiError("1001", "签到配置错误")
        days.add(today)
        val cycle = cycleKey(user, t)
        val order = index + 1
        received.add("${user.userId}|${t.taskSubId}|$cycle|$order")
        val coins = (stage.rewardCoin ?: 0).toLong()
        addCoins(user, coins, 1, if (signInType == 1) "每日签到" else "新人签到", stage.stageName.orEmpty())
        val allDone = t.cycle != "signin" && days.size >= stages.size
        return listOf(obj(
            "relationId" to relationId(user, t, cycle),
            "taskSubId" to t.taskSubId,
            "rewardCoin" to coins.toInt(),
            "rewardExp" to null,
            "coinBalance" to wallet(user).coins,
            "taskStatus" to if (allDone || t.cycle == "signin") 4 else 1,
            "taskStatusDesc" to if (allDone || t.cycle == "signin") "已签到" else "进行中",
            "stageReportId" to reportId(user, t, cycle, order),
            "stageStatus" to 2,
            "stageStatusDesc" to "已签到",
            "adTrigger" to null,
        ))
    }

    // ── task list ──

    fun taskList(user: User): Map<String, Any?> {
        val wallet = walletDto(user)
        val groupDtos = groups.map { g ->
            obj(
                "taskMainId" to g.taskMainId,
                "title" to g.title,
                "subtitle" to g.subtitle,
                "iconUrl" to null,
                "taskType" to g.taskType,
                "taskTypeDesc" to g.title,
                "subTasks" to g.subTasks.orEmpty().filter { visible(user, it) }.map { subDto(user, it) },
            )
        }
        return obj("wallet" to wallet, "taskGroups" to groupDtos)
    }

    /** New-user tasks show only inside the new-user window or until done. */
    private fun visible(user: User, t: SeedTask): Boolean =
        !(t.kind == "signin" && t.signInType == 2 && !newUserWindowOpen(user))

    private fun subDto(user: User, t: SeedTask): Map<String, Any?> {
        val cycle = cycleKey(user, t)
        val relationId = relationId(user, t, cycle)
        val base = obj(
            "taskSubId" to t.taskSubId,
            "relationId" to relationId,
            "title" to t.title,
            "subtitle" to t.subtitle,
            "iconUrl" to null,
            "tag" to t.tag,
            "tagTips" to null,
        )
        when (t.kind) {
            "signin" -> {
                val stages = signInStages(user, t, cycle)
                val signedToday = state.today() in signed(user, t.signInType ?: 1)
                val done = stages.count { it["signInStatus"] == 2 }
                val status = when {
                    t.cycle != "signin" && done >= stages.size -> 4
                    signedToday -> if (t.cycle == "signin") 4 else 1
                    else -> 0
                }
                base += obj("currentValue" to done, "targetValue" to stages.size, "rewardCoin" to stages.firstOrNull { it["signInStatus"] == 1 }?.get("rewardCoin"),
                    "taskStatus" to status, "taskStatusDesc" to if (signedToday) "今日已签" else statusDesc[status],
                    "stages" to stages, "stageTaskFlag" to 1)
            }
            "withdraw" -> {
                val (status, desc) = withdrawStatus(user, t, cycle)
                val current = progress(user, t)
                base += obj(
                    "currentValue" to current, "targetValue" to (t.stages?.firstOrNull()?.targetValue ?: 0),
                    "taskStatus" to status, "taskStatusDesc" to desc,
                    "stageTaskFlag" to if (t.stages != null) 1 else 0,
                    "stages" to t.stages?.mapIndexed { i, s -> stageDto(user, t, cycle, i + 1, s, current) },
                    "withdrawRuleId" to t.withdrawRuleId, "withdrawAmount" to t.withdrawAmount,
                )
            }
            else -> {
                val current = progress(user, t)
                val stages = stagesOf(t)
                val statuses = stages.mapIndexed { i, s -> stageStatus(user, t, cycle, i + 1, s, current) }
                val status = subStatus(statuses)
                val target = stages.lastOrNull()?.targetValue ?: 1
                base += obj(
                    "currentValue" to minOf(current, target),
                    "targetValue" to target,
                    "rewardCoin" to (t.rewardCoin ?: stages.sumOf { it.rewardCoin ?: 0 }),
                    "taskStatus" to status,
                    "taskStatusDesc" to if (t.kind == "adWatch" && status < 4) "去观看" else statusDesc[status],
                    "stageTaskFlag" to (t.stageTaskFlag ?: 0),
                    "stages" to if (t.stageTaskFlag == 1) stages.mapIndexed { i, s -> stageDto(user, t, cycle, i + 1, s, current) } else null,
                    "autoGrantFlag" to if (t.autoGrant == true) 1 else 0,
                )
            }
        }
        base += obj(
            "rewardExp" to null,
            "cycleType" to when (t.cycle) { "daily", "signin" -> 1; else -> 0 },
            "cycleValue" to null,
            "cycleKey" to cycle,
            "userAction" to t.userAction,
            "actionType" to t.actionType,
            "jumpType" to t.jumpType,
            "jumpValue" to t.jumpValue,
        )
        base.putIfAbsent("autoGrantFlag", 0)
        base.putIfAbsent("rewardCoin", t.rewardCoin)
        return base
    }

    private fun stageDto(user: User, t: SeedTask, cycle: String, order: Int, s: SeedStage, current: Int): Map<String, Any?> {
        val status = stageStatus(user, t, cycle, order, s, current)
        return obj(
            "stageId" to t.taskSubId!! * 10 + order,
            "stageReportId" to if (status == 2 || status == 4) reportId(user, t, cycle, order) else null,
            "stageOrder" to order,
            "stageName" to s.stageName,
            "targetValue" to (s.targetValue ?: 1),
            "currentValue" to minOf(current, s.targetValue ?: 1),
            "rewardCoin" to s.rewardCoin,
            "completeStatus" to status,
            "completeStatusDesc" to statusDesc[status],
            "signDate" to null, "signInStatus" to null, "signInStatusDesc" to null, "canSignIn" to null, "canReissue" to null,
            "userAction" to t.userAction,
            "actionType" to t.actionType,
            "jumpType" to t.jumpType,
            "jumpValue" to t.jumpValue,
        )
    }

    // ── receive ──

    /** Receives a finished stage's coins: by stage report id, by relation id, or by task id + cycle key. */
    fun receive(user: User, stageReportId: Long?, relationId: Long?, taskSubId: Long?, cycleKey: String?): Map<String, Any?> {
        val parts: List<String> = when {
            stageReportId != null -> reportKeys[stageReportId]?.split('|') ?: throw ApiError("3101", "领取记录不存在")
            relationId != null -> relationKeys[relationId]?.split('|') ?: throw ApiError("3101", "领取记录不存在")
            taskSubId != null && !cycleKey.isNullOrBlank() -> listOf(user.userId.toString(), taskSubId.toString(), cycleKey)
            else -> throw ApiError("1001", "领取参数为空")
        }
        if (parts[0] != user.userId.toString()) throw ApiError("3101", "领取记录不存在")
        val t = tasks.firstOrNull { it.taskSubId.toString() == parts[1] } ?: throw ApiError("3101", "领取记录不存在")
        if (t.kind == "signin" || t.kind == "withdraw" || t.autoGrant == true) throw ApiError("3105", "该任务奖励无需领取")
        val cycle = parts[2]
        if (cycle != cycleKey(user, t)) throw ApiError("3104", "奖励已过期")
        val current = progress(user, t)
        val stages = stagesOf(t)
        val order: Int = parts.getOrNull(3)?.toInt()
            ?: (stages.indices.firstOrNull { stageStatus(user, t, cycle, it + 1, stages[it], current) == 2 }?.plus(1)
                ?: if (stages.indices.all { isReceived(user, t, cycle, it + 1) }) throw ApiError("3103", "奖励已领取")
                else throw ApiError("3102", "任务未完成"))
        val stage = stages[order - 1]
        when (stageStatus(user, t, cycle, order, stage, current)) {
            4 -> throw ApiError("3103", "奖励已领取")
            2 -> Unit
            else -> throw ApiError("3102", "任务未完成")
        }
        received.add("${user.userId}|${t.taskSubId}|$cycle|$order")
        val coins = (stage.rewardCoin ?: t.rewardCoin ?: 0).toLong()
        addCoins(user, coins, 2, "任务奖励", t.title.orEmpty())
        val statuses = stages.mapIndexed { i, s -> stageStatus(user, t, cycle, i + 1, s, current) }
        val subStatus = subStatus(statuses)
        return obj(
            "relationId" to relationId(user, t, cycle),
            "taskSubId" to t.taskSubId,
            "rewardCoin" to coins.toInt(),
            "rewardExp" to null,
            "coinBalance" to wallet(user).coins,
            "taskStatus" to subStatus,
            "taskStatusDesc" to statusDesc[subStatus],
            "stageReportId" to reportId(user, t, cycle, order),
            "stageStatus" to 4,
            "stageStatusDesc" to "已领取",
            "adTrigger" to null,
        )
    }

    // ── rewarded-video tasks ──

    fun adWatched(user: User, relationId: Long): Map<String, Any?> {
        val parts = relationKeys[relationId]?.split('|')
        val t = if (parts != null) {
            if (parts[0] != user.userId.toString()) throw ApiError("3101", "任务不存在")
            tasks.first { it.taskSubId.toString() == parts[1] }
        } else {
            // A task id in place of the relation id names the task's current cycle.
            tasks.firstOrNull { it.taskSubId == relationId } ?: throw ApiError("3101", "任务不存在")
        }
        val target = when (t.kind) {
            "adWatch" -> t.targetValue ?: 1
            "withdraw" -> t.stages?.firstOrNull()?.targetValue ?: throw ApiError("3105", "该任务无需观看视频")
            else -> throw ApiError("3105", "该任务无需观看视频")
        }
        val key = "${user.userId}|${t.taskSubId}|${state.today().format(day)}"
        val done = adWatches[key] ?: 0
        if (done >= target) throw ApiError("3301", "今日观看次数已用完")
        adWatches[key] = done + 1
        val reward = if (t.kind == "adWatch") (t.rewardCoin ?: 0) else 0
        addCoins(user, reward.toLong(), 3, "看视频奖励", t.title.orEmpty())
        val remain = target - done - 1
        return obj(
            "relationId" to relationId(user, t, cycleKey(user, t)),
            "rewardCoin" to reward,
            "targetCount" to target,
            "doneCount" to done + 1,
            "remainCount" to remain,
            "stageId" to if (t.stages != null) t.taskSubId!! * 10 + 1 else null,
            "stageStatus" to if (remain == 0) 3 else 1,
            "stageStatusDesc" to if (remain == 0) "已完成" else "进行中",
            "nextRewardCoin" to if (remain > 0) reward else 0,
        )
    }

    // ── withdrawal ──

    private fun withdrawStatus(user: User, t: SeedTask, cycle: String): Pair<Int, String> {
        val cents = State.cents(t.withdrawAmount ?: 0.0)
        if (withdrawals.any { it.userId == user.userId && it.taskSubId == t.taskSubId && it.cycleKey == cycle }) {
            return 4 to if (t.cycle == "daily") "今日已提现" else "已提现"
        }
        val stageTarget = t.stages?.firstOrNull()?.targetValue
        val current = progress(user, t)
        return when {
            stageTarget != null && current < stageTarget -> (if (current > 0) 1 else 0) to "看视频 $current/$stageTarget"
            settle(user).cashCents < cents -> 0 to "余额不足"
            else -> 2 to "可提现"
        }
    }

    fun applyWithdraw(user: User, taskSubId: Long): Map<String, Any?> {
        val t = tasks.firstOrNull { it.kind == "withdraw" && it.taskSubId == taskSubId } ?: throw ApiError("3005", "提现档位不存在")
        val cycle = cycleKey(user, t)
        val (status, _) = withdrawStatus(user, t, cycle)
        val cents = State.cents(t.withdrawAmount ?: 0.0)
        when {
            status == 4 -> throw ApiError("3002", if (t.cycle == "daily") "该档位今日已提现" else "该档位仅可提现一次")
            t.stages != null && progress(user, t) < (t.stages!!.first().targetValue ?: 0) -> throw ApiError("3004", "请先完成观看视频任务")
            wallet(user).cashCents < cents -> throw ApiError("3001", "可提现金额不足")
            accounts[user.userId].isNullOrEmpty() -> throw ApiError("3003", "请先绑定提现账号")
        }
        val auto = cents <= State.cents(cfg.autoAuditMax ?: 0.0)
        val w = Withdrawal("WD" + state.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + state.newId(),
            user.userId, taskSubId, cycle, cents, if (auto) 0 else 1, state.now())
        withdrawals.add(w)
        addCash(user, -cents, 2, "提现", t.title.orEmpty())
        val wallet = wallet(user)
        if (auto) {
            w.status = 2
            wallet.totalWithdrawCents += cents
        } else {
            wallet.frozenCents += cents
        }
        state.deliver(user, "提现申请已提交", "您申请提现 ${State.yuan(cents)} 元，" + if (auto) "已到账。" else "正在审核中。", 1, "app_page", "welfare")
        return obj(
            "withdrawNo" to w.no,
            "withdrawAmount" to State.yuan(cents),
            "withdrawStatus" to w.status,
            "withdrawStatusDesc" to if (w.status == 2) "已到账" else "审核中",
            "auditType" to w.auditType,
            "applyTime" to State.format(w.time),
        )
    }

    fun accountsDto(user: User): Map<String, Any?> = obj(
        "channels" to withdrawChannels.map {
            obj("accountType" to it.accountType, "accountTypeDesc" to it.accountTypeDesc, "appId" to it.appId, "redirectUri" to it.redirectUri)
        },
        "accounts" to accounts[user.userId].orEmpty().map { accountDto(user, it) },
    )

    private fun accountDto(user: User, a: Account): Map<String, Any?> = obj(
        "id" to a.id,
        "accountType" to a.accountType,
        "accountTypeDesc" to withdrawChannels.firstOrNull { it.accountType == a.accountType }?.accountTypeDesc,
        "realName" to null,
        "defaultFlag" to 1,
        "createTime" to State.format(a.created),
        "accountNo" to a.identity.take(6) + "****",
        "openidBound" to true,
        "bankName" to null,
        "mobile" to Routes.mask(user.mobile),
        "verifiedFlag" to 1,
        "status" to 1,
    )

    /** Binds the withdrawal account of [accountType] with the channel's auth code (replaces an older one). */
    fun bindAccount(user: User, accountType: Int, authCode: String?): Map<String, Any?> {
        if (withdrawChannels.none { it.accountType == accountType }) throw ApiError("1011", "不支持的提现方式")
        val identity = state.thirdPartyId("ali", authCode)
        if (accounts.any { (uid, list) -> uid != user.userId && list.any { it.identity == identity } }) {
            throw ApiError("1053", "该账号已被其他用户绑定")
        }
        val list = accounts.getOrPut(user.userId) { ArrayList() }
        list.removeIf { it.accountType == accountType }
        list.add(Account(state.newId(), accountType, identity, state.now()))
        return accountsDto(user)
    }

    fun coins(user: User): Long = wallet(user).coins
    fun cash(user: User): Double = State.yuan(settle(user).cashCents)
}
