/*
 * Adapts a per-profile span function to the lazy grid's index-based span callback by looking up
 * items[i]; an index outside the list throws.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ProfileSpanFunction(
    private val span: (LazyGridItemSpanScope, Int, Profile) -> GridItemSpan,
    private val items: List<Profile>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan =
        span(scope, i, items[i])
}
