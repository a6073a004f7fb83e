/*
 * Captures a kind and a category, then calls vm.selectCategory with them when invoked.
 */
package com.dorrotra.streamplayer

internal class SelectCategoryAction(
    private val vm: FdsViewModel,
    private val kind: MediaKind,
    private val category: String,
) : () -> Unit {
    override fun invoke() = vm.selectCategory(kind, category)
}
