package com.dorrotra.streamplayer

import kotlinx.coroutines.flow.FlowCollector

/**
 * Tags each emitted pair with the catalog it belongs to.
 */
private class CatalogPositionCollector(
    private val vm: FdsViewModel,
    private val kind: MediaKind,
    private val selected: String,
    private val query: String,
) : FlowCollector<Pair<Int, Int>> {
    /**
     * Every emission is saved, including repeats of the same pair.
     */
    override suspend fun emit(value: Pair<Int, Int>) {
        vm.saveCatalogPosition(kind, selected, query, value.first, value.second)
    }
}
