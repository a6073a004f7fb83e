/*
 * Click action that asks the view model to select the given category for one media kind.
 */
package com.dorrotra.streamplayer

private class CatalogScreenSelectCategoryAction(private val vm: FdsViewModel, private val kind: MediaKind, private val item: String) : () -> Unit {
    override fun invoke() {
        vm.selectCategory(kind, item)
    }
}
