package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

internal class GridItemContent(
    private val items: List<Any?>,
    private val vm: FdsViewModel,
    private val savedFocusId: String?,
    private val restoredItemFocus: FocusRequester,
    private val startOnFirstItem: Boolean,
    private val firstItemFocus: FocusRequester,
    private val kind: MediaKind,
    private val selected: String,
    private val query: String,
    private val filtered: List<MediaEntry>,
) : (LazyGridItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyGridItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)576@25926L26:LazyGridDsl.kt#7791vq")
        // Dirty flags: recompose only when the scope or the index changed.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // The body is skipped only when the masked bits equal 146, meaning scope and index are
        // both reported unchanged.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1942245546,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.grid.itemsIndexed.<anonymous> (LazyGridDsl.kt:576)"
                )
            }
            // Throws if an item is not a MediaEntry.
            val entry = items[index] as MediaEntry
            composer.startReplaceGroup(-2146910700)
            sourceInformation(
                composer,
                "CN(index,entry)*730@45759L28,737@46167L149,727@45645L671:TvUi.kt#qxwtem"
            )
            // Read on every pass, so it is not cached in the remember slot.
            val favorite = vm.isFavorite(entry)
            sourceInformationMarkerStart(composer, -1177630836, "CC(remember):TvUi.kt#9igjgp")
            // The two remember blocks are read by position, so their order must stay fixed.
            val favoriteInvalid = composer.changedInstance(vm) or composer.changed(entry)
            var rememberedFavorite = composer.rememberedValue()
            if (favoriteInvalid || rememberedFavorite === Composer.Empty) {
                rememberedFavorite = ToggleFavoriteAction(vm, entry)
                composer.updateRememberedValue(rememberedFavorite)
            }
            @Suppress("UNCHECKED_CAST")
            val onFavorite = rememberedFavorite as () -> Unit
            sourceInformationMarkerEnd(composer)
            // The saved item gets the restore focus, otherwise the first item when requested.
            val modifier: Modifier = if (entry.id == savedFocusId) {
                Modifier.focusRequester(restoredItemFocus)
            } else if (index == 0 && startOnFirstItem) {
                Modifier.focusRequester(firstItemFocus)
            } else {
                Modifier
            }
            sourceInformationMarkerStart(composer, -1177617659, "CC(remember):TvUi.kt#9igjgp")
            // filtered is compared by instance, so a new list with equal contents still rebuilds
            // the action.
            val clickInvalid = composer.changedInstance(vm) or composer.changed(kind.ordinal) or
                composer.changed(selected) or composer.changed(query) or composer.changed(entry) or
                composer.changedInstance(filtered)
            var rememberedClick = composer.rememberedValue()
            if (clickInvalid || rememberedClick === Composer.Empty) {
                rememberedClick = PlayEntryAction(vm, kind, selected, query, entry, filtered)
                composer.updateRememberedValue(rememberedClick)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = rememberedClick as () -> Unit
            sourceInformationMarkerEnd(composer)
            // endReplaceGroup must follow the card before the early return below.
            TvMediaCard(entry, favorite, onFavorite, true, modifier, onClick, composer, 3072, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
