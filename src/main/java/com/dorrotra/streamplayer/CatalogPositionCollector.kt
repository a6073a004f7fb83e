/*
 * Flow collector that saves each emitted pair as the catalog position for one kind and category.
 * It uses the same argument slots that the play action fills with the first visible index and
 * scroll offset.
 */
package com.dorrotra.streamplayer

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class CatalogPositionCollector(
    private val vm: FdsViewModel,
    private val kind: MediaKind,
    private val category: String,
    private val appliedQuery: MutableState<String>
) : FlowCollector<Pair<Int, Int>> {
    /**
     * The query is read on each emit, so the search text in effect at that moment is what gets
     * saved.
     */
    override suspend fun emit(value: Pair<Int, Int>) {
        vm.saveCatalogPosition(
            kind,
            category,
            appliedQuery.value,
            value.first,
            value.second
        )
    }
}
