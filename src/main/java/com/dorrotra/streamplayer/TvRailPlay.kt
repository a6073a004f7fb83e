/*
 * A play callback that passes its captured entry to vm.play.
 */
package com.dorrotra.streamplayer

internal class TvRailPlay(
    private val vm: FdsViewModel,
    private val entry: MediaEntry,
) : () -> Unit {
    override fun invoke() {
        vm.play(entry)
    }
}
