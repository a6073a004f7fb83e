/*
 * When invoked, saves the catalog focus (kind, selected category, query, entry id), then calls
 * play with the entry and the filtered list, in that order.
 */
package com.dorrotra.streamplayer

internal class PlayEntryAction(
    private val vm: FdsViewModel,
    private val kind: MediaKind,
    private val selected: String,
    private val query: String,
    private val entry: MediaEntry,
    private val filtered: List<MediaEntry>,
) : () -> Unit {
    override fun invoke() {
        vm.saveCatalogFocus(kind, selected, query, entry.id)
        vm.play(entry, filtered)
    }
}
