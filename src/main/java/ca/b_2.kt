/*
 * Wraps an array of enum constants as an EnumEntries list via c_2.
 */
package ca

import kotlin.enums.EnumEntries

fun <E : Enum<E>> a(entries: Array<E>): EnumEntries<E> {
    return c_2(entries)
}
