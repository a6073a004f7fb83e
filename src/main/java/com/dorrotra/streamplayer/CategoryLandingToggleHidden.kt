/*
 * Callback bound to one item that flips its hidden status through categoryLandingToggleHidden,
 * using the context, preference key and hidden-set state.
 */
package com.dorrotra.streamplayer

import android.content.Context
import androidx.compose.runtime.MutableState

internal class CategoryLandingToggleHidden(
    private val item: String,
    private val context: Context,
    private val preferenceKey: String,
    private val hidden: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        categoryLandingToggleHidden(context, preferenceKey, hidden, item)
    }
}
