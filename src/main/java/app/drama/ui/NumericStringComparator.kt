/*
 * Orders strings by integer value, so "10" sorts after "9", while "abc" and "" tie with "0".
 */
package app.drama.ui

class NumericStringComparator : Comparator<String> {
    /** 按数值升序比较字符串；无法解析的按 0 处理。 */
    override fun compare(left: String, right: String): Int {
        return compareValues(left.toIntOrNull() ?: 0, right.toIntOrNull() ?: 0)
    }
}
