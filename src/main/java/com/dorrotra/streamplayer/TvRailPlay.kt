package com.dorrotra.streamplayer

/**
 * Passes the entry captured at construction to vm.play on each invocation.
 */
internal class TvRailPlay(
    private val vm: FdsViewModel,
    private val entry: MediaEntry,
) : Function0<Unit> {
    override final operator fun invoke() {
        vm.play(entry)
    }
}
