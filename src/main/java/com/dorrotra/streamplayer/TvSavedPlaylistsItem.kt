package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * One saved-profile row, with login and delete callbacks bound to its profile.
 */
class TvSavedPlaylistsItem(
    private val items: List<Profile>,
    private val vm: FdsViewModel,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skips only when neither scope nor index is marked changed, meaning 2 and 16 are still
        // set in the masked bits.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            // index must be within items or this throws.
            val profile =
                items[index]
            composer.startReplaceGroup(1284711832)
            sourceInformation(composer, "CN(profile)*514@30600L26,514@30628L30,514@30578L81:TvUi.kt#qxwtem")
            sourceInformationMarkerStart(composer, 2119652948, "CC(remember):TvUi.kt#9igjgp")
            // The login slot is read before the delete slot. Both are rebuilt when vm is another
            // instance, profile changed, or the slot is empty.
            val loginInvalid =
                composer.changedInstance(vm) or composer.changed(profile)
            var loginValue =
                composer.rememberedValue()
            if (loginInvalid || loginValue === Composer.Empty) {
                loginValue = TvSavedPlaylistsLogin(vm, profile)
                composer.updateRememberedValue(loginValue)
            }
            val onLogin = loginValue as Function0<Unit>
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, 2119653848, "CC(remember):TvUi.kt#9igjgp")
            val deleteInvalid =
                composer.changedInstance(vm) or composer.changed(profile)
            var deleteValue =
                composer.rememberedValue()
            if (deleteInvalid || deleteValue === Composer.Empty) {
                deleteValue = TvSavedPlaylistsDelete(vm, profile)
                composer.updateRememberedValue(deleteValue)
            }
            val onDelete = deleteValue as Function0<Unit>
            sourceInformationMarkerEnd(composer)
            TvProfileRow(profile, onLogin, onDelete, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
