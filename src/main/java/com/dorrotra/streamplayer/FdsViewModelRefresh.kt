/*
 * Force-reloads the given kinds one after another and replaces each kind's entries with artwork
 * applied. A failure keeps that kind's old data and sets the message; "Playlist refreshed." is
 * shown only when every kind succeeded.
 */
package com.dorrotra.streamplayer

suspend fun FdsViewModel.refreshSections(kinds: List<MediaKind>) {
    var failed = false
    kinds.forEach { kind ->
        val result = repository.loadSection(kind, forceRefresh = true)
        if (result.isSuccess) {
            val entries = artworkCache.apply(repository.profile, result.getOrThrow())
            items = items.filterNot { it.kind == kind } + entries
            sectionStates[kind] = LoadState.Ready(entries)
        }
        result.exceptionOrNull()?.let { error -> failed = true; message = error.message ?: "Refresh failed." }
    }
    catalogLoading = false
    busy = false
    if (!failed) message = "Playlist refreshed."
}
