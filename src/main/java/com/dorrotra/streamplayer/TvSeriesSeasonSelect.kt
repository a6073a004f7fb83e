/*
 * A callback that selects the captured season number through vm.selectSeriesSeason.
 */
package com.dorrotra.streamplayer

internal class TvSeriesSeasonSelect(
    private val vm: FdsViewModel,
    private val number: Int,
) : () -> Unit {
    override fun invoke() {
        vm.selectSeriesSeason(number)
    }
}
