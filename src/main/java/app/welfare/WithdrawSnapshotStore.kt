/*
 * Keeps at most one withdraw snapshot in memory and returns it only for the trimmed, non-blank
 * user id that stored it; each new put replaces it.
 */
package app.welfare

/** 进程内单槽位缓存：按 userId 区分。 */
object WithdrawSnapshotStore {

    data class Snapshot(
        val userId: String,
        val header: WithdrawHeaderUi,
        val tiers: List<WithdrawTierOption>,
        val selectedTierIndex: Int
    )

    @Volatile
    private var snapshot: Snapshot? = null

    fun getSnapshot(userId: String): Snapshot? {
        val uid = userId.trim()
        if (uid.isEmpty()) return null
        val s = snapshot ?: return null
        if (s.userId != uid) return null
        return s
    }

    fun putSnapshot(userId: String, snapshot: Snapshot) {
        val uid = userId.trim()
        if (uid.isEmpty()) return
        // Stores the trimmed id, so a snapshot put with " u1 " is later found by
        // getSnapshot("u1").
        this.snapshot = snapshot.copy(userId = uid)
    }

    fun clear() {
        snapshot = null
    }
}
