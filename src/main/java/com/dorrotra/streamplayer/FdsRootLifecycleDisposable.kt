/*
 * Undoes a composable's setup when its effect is disposed: it first removes the observer from the
 * owner's lifecycle, then closes the billing controller. A null controller skips only the close
 * step.
 */
package com.dorrotra.streamplayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class FdsRootLifecycleDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val billing: PlayBillingController?,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        billing?.close()
    }
}
