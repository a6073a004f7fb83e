/*
 * Flow collector that saves each emitted pair as the landing position for its kind, passing first
 * and then second.
 */
package com.dorrotra.streamplayer

import kotlinx.coroutines.flow.FlowCollector

internal class CategoryLandingPositionCollector<T>(
    private val vm: FdsViewModel,
    private val kind: MediaKind,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(it: Pair<Int, Int>) {
        vm.saveCategoryLandingPosition(kind, it.first, it.second)
    }
}
