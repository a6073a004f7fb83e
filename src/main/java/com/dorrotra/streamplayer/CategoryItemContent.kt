package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class CategoryItemContent(
    private val items: List<Any?>,
    private val selected: String,
    private val vm: FdsViewModel,
    private val kind: MediaKind,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Dirty flags: recompose only when the scope or the index changed.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // The body is skipped only when the masked bits equal 146 (128 + 16 + 2), where 2 means
        // scope unchanged and 16 means index unchanged; any other value, or a forced bit 1, runs
        // it.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Throws if an item is not a String.
            val category = items[index] as String
            // This must be paired with endReplaceGroup before the early return.
            composer.startReplaceGroup(206254677)
            sourceInformation(
                composer,
                "CN(category)*709@44118L37,709@44075L80:TvUi.kt#qxwtem"
            )
            // Selection is passed separately, so a change to it never rebuilds the click action.
            val isSelected = selected == category
            sourceInformationMarkerStart(composer, 1530675363, "CC(remember):TvUi.kt#9igjgp")
            // The click action is rebuilt only when vm, kind or category changes.
            val invalid = composer.changedInstance(vm) or composer.changed(kind.ordinal) or
                composer.changed(category)
            var remembered = composer.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                remembered = SelectCategoryAction(vm, kind, category)
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            sourceInformationMarkerEnd(composer)
            TvCategory(category, isSelected, onClick, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Reached only when composition is skipped, so nothing is emitted this pass.
        composer.skipToGroupEnd()
    }
}
