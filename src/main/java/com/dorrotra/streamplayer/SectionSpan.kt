/*
 * Adapts a span function that takes scope, index and entry to the scope-and-index form a lazy grid
 * expects, by looking up items[i].
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class SectionSpan(
    private val span: (LazyGridItemSpanScope, Int, MediaEntry) -> GridItemSpan,
    private val items: List<MediaEntry>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan =
        span(scope, i, items[i])
}
