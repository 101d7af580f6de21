/*
 * Returns true for zero or any positive value and false for negatives.
 */
package app.drama.ui

internal fun intValueContinuation(value: Int): Boolean = value >= 0
