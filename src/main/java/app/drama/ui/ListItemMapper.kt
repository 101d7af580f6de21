/*
 * Turns a numeric index into transform applied to the list element there.
 */
package app.drama.ui

class ListItemMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any>,
) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        return transform(items[(index as Number).toInt()])
    }
}
