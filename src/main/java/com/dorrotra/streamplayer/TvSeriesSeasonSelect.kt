package com.dorrotra.streamplayer

/**
 * The season number is fixed when this callback is built.
 */
internal class TvSeriesSeasonSelect(
    private val vm: FdsViewModel,
    private val number: Int,
) : Function0<Unit> {
    override final operator fun invoke() {
        vm.selectSeriesSeason(number)
    }
}
