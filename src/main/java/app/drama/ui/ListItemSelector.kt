/*
 * Looks up the list element at a numeric index and returns transform's result for it.
 */
package app.drama.ui

class ListItemSelector(
    private val transform: (Any?) -> Any?,
    private val items: List<Any>,
) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        return transform(items[(index as Number).toInt()])
    }
}
