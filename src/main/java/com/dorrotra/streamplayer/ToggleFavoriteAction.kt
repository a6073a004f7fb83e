/*
 * Binds one entry and calls vm.toggleFavorite on it at each invocation.
 */
package com.dorrotra.streamplayer

internal class ToggleFavoriteAction(
    private val vm: FdsViewModel,
    private val entry: MediaEntry,
) : () -> Unit {
    override fun invoke() = vm.toggleFavorite(entry)
}
