package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Content for one catalog grid tile; the captured values feed the remembered click handlers below.
 */
class CatalogScreenItemContent(
    private val items: List<MediaEntry>,
    private val vm: FdsViewModel,
    private val kind: MediaKind,
    private val category: String,
    private val appliedQuery: MutableState<String>,
    private val gridState: LazyGridState,
    private val filtered: List<MediaEntry>,
    private val pendingContinueRemoval: MutableState<MediaEntry?>,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)576@25926L26:LazyGridDsl.kt#7791vq")
        var dirty = changed
        // When the caller gives no info for scope in the low bits, compare it here: 4 means
        // changed, 2 means unchanged.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        // Same for index in the 0x30 bits: 32 means changed, 16 means unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when the 0x93 bits equal 146 (0x92), i.e. the lowest bit is
        // clear and the 0x02, 0x10 and 0x80 bits are set.
        if (!composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1942245546,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.grid.itemsIndexed.<anonymous> (LazyGridDsl.kt:576)"
            )
        }
        // Throws if index is outside items, so the grid must be sized from this same list.
        val entry = items[index]
        composer.startReplaceGroup(-310025338)
        sourceInformation(
            composer,
            "CN(item)*1615@99285L27,1615@99322L304,1615@99211L514:MainActivity.kt#qxwtem"
        )
        val favorite = vm.isFavorite(entry)

        sourceInformationMarkerStart(composer, -1672566922, "CC(remember):MainActivity.kt#9igjgp")
        // The handler is rebuilt only when vm or entry changes; otherwise CatalogTile gets the
        // same lambda instance again.
        val favoriteInvalid = composer.changedInstance(vm) or composer.changed(entry)
        var favoriteAction = composer.rememberedValue()
        if (favoriteInvalid || favoriteAction === Composer.Empty) {
            favoriteAction = { vm.toggleFavorite(entry) }
            composer.updateRememberedValue(favoriteAction)
        }
        sourceInformationMarkerEnd(composer)

        sourceInformationMarkerStart(composer, -1672565461, "CC(remember):MainActivity.kt#9igjgp")
        // A change to any of these rebuilds openAction. appliedQuery.value is read when the tile
        // is clicked, so the query at click time is used.
        val openInvalid = composer.changedInstance(vm) or composer.changed(kind.ordinal) or
            composer.changed(category) or composer.changed(appliedQuery) or
            composer.changed(gridState) or composer.changed(entry) or
            composer.changedInstance(filtered)
        var openAction = composer.rememberedValue()
        if (openInvalid || openAction === Composer.Empty) {
            openAction = { vm.openEntry(kind, category, appliedQuery.value, gridState, entry, filtered) }
            composer.updateRememberedValue(openAction)
        }
        sourceInformationMarkerEnd(composer)

        // Only tiles in "Continue Watching" offer a remove action.
        val removeAction: (() -> Unit)?
        if (category == "Continue Watching") {
            // Each branch opens its own replace group so its remembered slot stays apart from the
            // other branch's slots.
            composer.startReplaceGroup(-309577854)
            sourceInformation(composer, "1619@99679L33")
            sourceInformationMarkerStart(composer, -1672554308, "CC(remember):MainActivity.kt#9igjgp")
            val removeInvalid = composer.changed(pendingContinueRemoval) or composer.changed(entry)
            var cachedRemove = composer.rememberedValue()
            if (removeInvalid || cachedRemove === Composer.Empty) {
                // This only marks the entry as pending removal; it does not remove it.
                cachedRemove = { pendingContinueRemoval.value = entry }
                composer.updateRememberedValue(cachedRemove)
            }
            removeAction = cachedRemove as () -> Unit
            sourceInformationMarkerEnd(composer)
            composer.endReplaceGroup()
        } else {
            // An empty group keeps the slot layout matching the other branch.
            composer.startReplaceGroup(-309536222)
            composer.endReplaceGroup()
            removeAction = null
        }

        CatalogTile(
            entry,
            favorite,
            favoriteAction as () -> Unit,
            openAction as () -> Unit,
            removeAction,
            composer,
            0,
            0
        )
        // Closes the replace group opened before the entry lookup and must stay paired with it.
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
