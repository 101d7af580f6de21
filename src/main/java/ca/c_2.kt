/*
 * Gives a read-only list view over an enum constant array, with lookups by ordinal instead of
 * scanning.
 */
package ca

import java.io.Serializable
import java.util.RandomAccess
import kotlin.enums.EnumEntries

/**
 * Plain Kotlin Implementation of EnumEntries
 */
public class c_2<E : Enum<E>>(private val entries: Array<out E>) : AbstractList<E>(), EnumEntries<E>, RandomAccess, Serializable {
    override val size: Int
        get() = entries.size

    override fun get(index: Int): E {
        // An out-of-range index throws with both the index and the size in the message, for
        // example index 5 on size 3.
        if (index < 0 || index >= entries.size) throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        return entries[index]
    }
    override fun indexOf(element: E): Int {
        // An enum constant can only sit at its own ordinal
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) == element) ordinal else -1
    }

    /**
     * Enum constants are unique, so the first and last index are the same.
     */
    override fun lastIndexOf(element: E): Int = indexOf(element)
    override fun contains(element: E): Boolean {
        return entries.getOrNull(element.ordinal) == element
    }
}
