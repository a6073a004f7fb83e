/*
 * Names the twelve screen values, ordered from RESTORING to PLAYER.
 */
package com.dorrotra.streamplayer

enum class AppScreen {
    RESTORING,
    PROFILE_PICKER,
    LOGIN,
    MAIN,
    PLAYLISTS,
    ACCOUNT,
    SETTINGS,
    DOWNLOADS,
    MOVIE_DETAILS,
    SERIES_OVERVIEW,
    SERIES_DETAILS,
    PLAYER,
}
