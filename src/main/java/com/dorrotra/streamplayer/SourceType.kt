/*
 * Playlist source kinds: an Xtream account or an M3U playlist URL.
 */
package com.dorrotra.streamplayer

enum class SourceType {
    XTREAM,
    M3U
}
