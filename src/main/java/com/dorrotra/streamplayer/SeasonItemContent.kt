/*
 * Renders one season entry as a TvCategory labelled "Season N", selected when N equals the current
 * season; for example, entry 2 gives "Season 2".
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SeasonItemContent(
    private val items: List<Any?>,
    private val season: Int,
    private val vm: FdsViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An entry that is not an Int throws ClassCastException.
        val number = items[index] as Int
        TvCategory(
            label = "Season $number",
            selected = season == number,
            onClick = TvSeriesSeasonSelect(vm, number),
        )
    }
}
