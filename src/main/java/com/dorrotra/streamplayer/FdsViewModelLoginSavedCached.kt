/*
 * Activates the saved profile, then returns its cached sections with stored artwork applied for
 * that profile.
 */
package com.dorrotra.streamplayer

internal suspend fun FdsViewModel.loginSavedCached(saved: Profile): Map<MediaKind, List<MediaEntry>> {
    repository.activateSavedProfile(saved)
    return repository.cachedSections()
        .mapValues { (_, sectionEntries) -> artworkCache.apply(saved, sectionEntries) }
}
