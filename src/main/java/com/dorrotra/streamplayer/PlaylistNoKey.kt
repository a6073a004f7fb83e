/*
 * Returns null for every profile, matching PlaylistItemContentType's contentType parameter.
 */
package com.dorrotra.streamplayer

object PlaylistNoKey : (Profile) -> Any? {
    override fun invoke(item: Profile): Any? = null
}
