/*
 * Orders string keys by integer value, with non-numeric keys last, so "2" sorts before "10" and
 * "10" before "abc".
 */
package com.dorrotra.streamplayer

private class NumericKeyComparator<T> : Comparator<T> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(a: T, b: T): Int = compareValues((a as String).toIntOrNull() ?: Int.MAX_VALUE, (b as String).toIntOrNull() ?: Int.MAX_VALUE)
}
