package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

/**
 * Renders one media card per index, and every card shares the same upToQuickActions modifier.
 */
class TvRailItem(
    private val items: List<MediaEntry>,
    private val vm: FdsViewModel,
    private val upToQuickActions: Modifier,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) traceEventStart(2039820996, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            // Throws if index is past the end of items.
            val entry =
                items[index]
            composer.startReplaceGroup(-1216943491)
            sourceInformation(composer, "CN(entry)*641@39716L28,641@39780L18,641@39675L123:TvUi.kt#qxwtem")
            // Favorite state comes from vm each time this body runs and is not remembered.
            val favorite =
                vm.isFavorite(entry)
            // The two remembered callbacks occupy slots in this order. Swapping them would make
            // each read return the other's value on the next pass.
            sourceInformationMarkerStart(composer, -316349689, "CC(remember):TvUi.kt#9igjgp")
            // Rebuilt only when vm is another instance, entry changed, or the slot is empty.
            val toggleInvalid =
                composer.changedInstance(vm) or composer.changed(entry)
            var toggleValue =
                composer.rememberedValue()
            if (toggleInvalid || toggleValue === Composer.Empty) {
                toggleValue = TvRailToggleFavorite(vm, entry)
                composer.updateRememberedValue(toggleValue)
            }
            val onToggleFavorite = toggleValue as Function0<Unit>
            sourceInformationMarkerEnd(composer)
            val modifier =
                upToQuickActions
            sourceInformationMarkerStart(composer, -316347651, "CC(remember):TvUi.kt#9igjgp")
            val playInvalid =
                composer.changedInstance(vm) or composer.changed(entry)
            var playValue =
                composer.rememberedValue()
            if (playInvalid || playValue === Composer.Empty) {
                playValue = TvRailPlay(vm, entry)
                composer.updateRememberedValue(playValue)
            }
            val onPlay = playValue as Function0<Unit>
            sourceInformationMarkerEnd(composer)
            TvMediaCard(entry, favorite, onToggleFavorite, false, modifier, onPlay, composer, 0, 8)
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
