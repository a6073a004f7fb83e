/*
 * Renders the poster card for one index of a lazy list, binding click and long click to that
 * entry. A null longClick turns a long press into a no-op.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.AnimatedPosterRailItem(
    items: List<MediaEntry>,
    index: Int,
    click: (MediaEntry) -> Unit,
    longClick: ((MediaEntry) -> Unit)?
) {
    val item = items[index]
    PosterCard(item, { click(item) }, { longClick?.invoke(item) })
}
