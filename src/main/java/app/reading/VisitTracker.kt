/*
 * Records a visited flag per ComicKey so a caller can detect when a key turns visited again after
 * being hidden or never seen.
 */
package app.reading

internal object VisitTracker {

    private val visited = LinkedHashMap<ComicKey, Boolean>()

    fun clear() = visited.clear()

    // Returns true only when the parent switches to visited.
    fun markVisited(parent: ComicKey, visit: Boolean): Boolean {
        if (!visit) {
            visited[parent] = false
            return false
        }
        val previous = visited[parent]
        val newlyEnabled = previous != true
        visited[parent] = true
        return newlyEnabled
    }
}
