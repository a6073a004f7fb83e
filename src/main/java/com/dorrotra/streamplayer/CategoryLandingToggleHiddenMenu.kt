/*
 * Menu callback that flips one item's hidden status by delegating to categoryLandingToggleHidden
 * with the same context, key and state.
 */
package com.dorrotra.streamplayer

import android.content.Context
import androidx.compose.runtime.MutableState

internal class CategoryLandingToggleHiddenMenu(
    private val item: String,
    private val context: Context,
    private val preferenceKey: String,
    private val hidden: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        categoryLandingToggleHidden(context, preferenceKey, hidden, item)
    }
}
