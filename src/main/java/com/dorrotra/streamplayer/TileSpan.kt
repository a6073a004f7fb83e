package com.dorrotra.streamplayer

internal class TileSpan(
    private val span: (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int, com.dorrotra.streamplayer.MediaEntry) -> androidx.compose.foundation.lazy.grid.GridItemSpan,
    private val items: List<com.dorrotra.streamplayer.MediaEntry>,
) : (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int) -> androidx.compose.foundation.lazy.grid.GridItemSpan {
    /**
     * Resolves the index to its entry so the span can depend on both; an index outside items
     * throws.
     */
    override fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, i: Int): androidx.compose.foundation.lazy.grid.GridItemSpan =
        span(scope, i, items[i])
}
