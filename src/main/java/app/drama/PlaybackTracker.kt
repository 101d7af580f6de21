/*
 * Turns playback position polls into progress reports that carry a playTime and a delta of newly
 * watched seconds for one product and chapter at a time. update switches the tracked record and
 * can flush the old one first, tick reports for the current record, and both run computeReport
 * under the same lock so the baseline is never read while it changes.
 */
package app.drama

import renvalor.dto.CachedData

// 进度上报状态：每次进度轮询计算距上次上报多出的秒数 delta。
// 所有可变字段都在 lock 内读写。
internal class PlaybackTracker {
    /**
     * Both ids null means nothing is tracked, and computeReport then returns null.
     */
    private var lastProductId: Long? = null
    private var lastChapterId: Long? = null
    /** 最近一次上报的播放秒数，切换记录时在 update() 中设置。 */
    private var lastReportedSec: Int = 0
    /** 本阶段是否至少上报过一次。 */
    private var reported: Boolean = false
    private val lock = Any()

    /**
     * 计算进度轮询 tick 的上报数据。
     */
    fun tick(
        active: Boolean,
        sawFinish: Boolean,
        positionSecOf: (Long) -> Int,
        durationSecOf: (Long) -> Int,
    ): CachedData? {
        if (!active) return null
        return synchronized(lock) { computeReport(sawFinish, positionSecOf, durationSecOf) }
    }

    /**
     * 切换到新的记录；flushPrevious 为 true 时先为旧记录补报一次，并返回该上报数据。
     */
    fun update(
        productId: Long?,
        chapterId: Long?,
        alreadyReportedSec: Int,
        flushPrevious: Boolean,
        positionSecOf: (Long) -> Int,
        durationSecOf: (Long) -> Int,
    ): CachedData? {
        return synchronized(lock) {
            if (productId != null && chapterId != null) {
                // Selecting the record already tracked is a no-op, with no flush and no baseline
                // reset.
                if (productId == lastProductId && chapterId == lastChapterId) return null
            }
            // The flush runs with sawFinish true before the ids change, so the old record can
            // still get one final report.
            val flushed = if (flushPrevious) computeReport(true, positionSecOf, durationSecOf) else null
            if (productId != null && chapterId != null) {
                lastProductId = productId
                lastChapterId = chapterId
                lastReportedSec = alreadyReportedSec.coerceAtLeast(0)
                reported = false
            } else {
                lastProductId = null
                lastChapterId = null
                lastReportedSec = 0
                reported = false
            }
            flushed
        }
    }

    private fun computeReport(
        sawFinish: Boolean,
        positionSecOf: (Long) -> Int,
        durationSecOf: (Long) -> Int,
    ): CachedData? {
        val productId = lastProductId ?: return null
        val chapterId = lastChapterId ?: return null

        val durationSec = durationSecOf(chapterId).coerceAtLeast(0)
        val positionSec = positionSecOf(chapterId).coerceAtLeast(0)
        // Position is capped at a known duration: duration 120, position 130 and last report 100
        // give playTime 120 and delta 20.
        val posPlus = if (durationSec > 0) positionSec.coerceAtMost(durationSec) else positionSec
        val newDelta = (posPlus - lastReportedSec).coerceAtLeast(0)

        if (posPlus <= 0) {
            lastReportedSec = 0
            return null
        }
        // Seeking backwards reports with delta 0 and lowers the baseline, so positions 100, 40, 50
        // yield deltas 0 and 10; an unchanged position reports only when sawFinish is set and
        // nothing was reported yet for this record.
        if (posPlus == lastReportedSec && newDelta == 0) {
            if (reported || !sawFinish) return null
        }

        // 我们正在上报。
        lastReportedSec = posPlus
        reported = true
        return CachedData(
            productId = productId,
            chapterId = chapterId,
            playTime = posPlus,
            delta = if (durationSec > 0) minOf(newDelta, durationSec) else newDelta,
        )
    }
}
