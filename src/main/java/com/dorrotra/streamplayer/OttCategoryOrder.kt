/*
 * Reorders category names so those matching a fixed list of service patterns come first, keeping
 * all others in their given order.
 */
package com.dorrotra.streamplayer

import kotlin.text.Regex

/** Pulls the well-known entertainment services to the front without changing provider data. */
fun orderEntertainmentCategories(categories: List<String>): List<String> {
    // A pattern's position is its rank; a name matching several takes the earliest.
    val top = listOf(
        Regex("""(?i)\bnetflix\b"""),
        Regex("""(?i)\b(?:amazon\s*)?prime(?:\s*video)?\b"""),
        Regex("""(?i)\b(?:disney\s*\+?|hotstar)\b"""),
        Regex("""(?i)\bparamount\s*\+?\b"""),
        Regex("""(?i)\b(?:hbo\s*max|discovery\s*\+?)\b"""),
        Regex("""(?i)\bapple\s*tv\s*\+?"""),
        Regex("""(?i)\b(?:hulu|peacock|crunchyroll|sonyliv|zee5|jiocinema)\b"""),
    )
    // Ranks with no match sort last, and ties keep input order, so ["Kids", "Hulu Originals",
    // "Netflix"] becomes ["Netflix", "Hulu Originals", "Kids"].
    return categories.withIndex()
        .sortedWith(compareBy({ item -> top.indexOfFirst { it.containsMatchIn(item.value) }.let { if (it < 0) Int.MAX_VALUE else it } }, { it.index }))
        .map { it.value }
}
