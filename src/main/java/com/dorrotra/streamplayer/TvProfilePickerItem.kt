package com.dorrotra.streamplayer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Content of one profile tile in an indexed lazy list: a focusable 150 dp box, a 10 dp gap, then
 * the profile name on a single line.
 */
class TvProfilePickerItem(
    private val items: List<Profile>,
    private val firstProfileFocus: FocusRequester,
    private val vm: FdsViewModel,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        // Change bits from the caller are kept; the scope bits (mask 6) and index bits (mask 0x30)
        // are computed only when the caller left them unset.
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = changed or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // A changed scope or index records 4 or 32 instead of 2 or 16, so the masked value no
        // longer equals 146 and the body runs instead of skipping.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) traceEventStart(2039820996, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            // Throws if index is past the end of items, so the list's item count must match items.
            val profile =
                items[index]
            composer.startReplaceGroup(-855954933)
            sourceInformation(composer, "CN(index,profile)*239@13012L810:TvUi.kt#qxwtem")
            val horizontalAlignment = Alignment.CenterHorizontally
            sourceInformationMarkerStart(composer, 1341605231, "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo")
            val columnModifier: Modifier = Modifier
            val measurePolicy = columnMeasurePolicy(Arrangement.Top, horizontalAlignment, composer, 48)
            sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)N(content,modifier,measurePolicy)81@3355L27,84@3521L415:Layout.kt#80mrfh")
            val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
            val localMap = composer.currentCompositionLocalMap
            val materialized = composer.materializeModifier(columnModifier)
            val factory = ComposeUiNode.Constructor
            sourceInformationMarkerStart(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)410@16187L9:Composables.kt#9igjgp")
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            // A node is created only on first insertion; later passes reuse the existing node.
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            updater.set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
            updater.reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            updater.set(materialized, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo")
            sourceInformationMarkerStart(composer, 1566808012, "C240@13210L26,240@13238L422,240@13097L563,245@13685L30,245@13717L83:TvUi.kt#qxwtem")
            val modifier =
                Modifier.size(150.dp)
            val focusModifier: Modifier = Modifier
            // Only the first profile receives the initial focus requester
            val boxModifier = modifier.then(
                if (index == 0) focusModifier.focusRequester(firstProfileFocus) else focusModifier
            )
            sourceInformationMarkerStart(composer, 1297471122, "CC(remember):TvUi.kt#9igjgp")
            // onSelect is rebuilt only when vm is a different instance, profile changed, or the
            // slot is still empty, so TvFocusBox keeps the same callback across unrelated
            // recompositions.
            val invalid =
                composer.changedInstance(vm) or composer.changed(profile)
            var rememberedValue =
                composer.rememberedValue()
            if (invalid || rememberedValue === Composer.Empty) {
                rememberedValue = TvProfilePickerSelect(vm, profile)
                composer.updateRememberedValue(rememberedValue)
            }
            val onSelect =
                rememberedValue as Function0<Unit>
            sourceInformationMarkerEnd(composer)
            TvFocusBox(
                boxModifier,
                onSelect,
                null,
                rememberComposableLambda(-699662157, true, TvProfilePickerContent(index, profile), composer, 54),
                composer,
                3072,
                4
            )
            Spacer(Modifier.height(10.dp), composer, 6)
            Text(color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1, composer = composer, text = profile.name)
            // These ends close the marker starts above in reverse order, and endNode closes the
            // node opened by startReusableNode; leaving any pair unbalanced breaks group nesting.
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            composer.endNode()
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
