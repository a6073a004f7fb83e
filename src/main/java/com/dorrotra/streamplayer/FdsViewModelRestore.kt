/*
 * Restores a playlist for the given attempt. With cached sections, only stale ones are refreshed.
 * Otherwise repository.reload runs in a loop that returns as soon as restoreAttempt no longer
 * matches, and restoreError is set when no reload succeeded.
 */
package com.dorrotra.streamplayer

import kotlinx.coroutines.delay

private suspend fun FdsViewModel.restore(cachedSections: Map<MediaKind, List<MediaEntry>>, attempt: Int) {
    if (cachedSections.isNotEmpty()) {
        refreshStaleSections(cachedSections.keys)
    } else {
        var loaded = false
        // Reloads three times, pausing after each attempt while nothing has loaded yet.
        repeat(3) { retry ->
            val result = repository.reload()
            if (attempt != restoreAttempt) return
            if (result.isSuccess) {
                items = result.getOrThrow()
                loaded = true
                screen = AppScreen.MAIN
            }
            // Only the first two failures are followed by a pause, so three failures wait 3
            // seconds in total.
            if (!loaded && retry < 2) {
                delay(1500)
            }
        }
        catalogLoading = false
        if (!loaded) {
            restoreError = "Could not load this playlist. Check internet and retry."
            message = null
        }
    }
    busy = false
}
