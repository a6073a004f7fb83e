package com.dorrotra.streamplayer

/**
 * A playlist switch may take up to 45,000 ms, which is 45 seconds.
 */
private const val PLAYLIST_SWITCH_TIMEOUT_MS = 45_000L
