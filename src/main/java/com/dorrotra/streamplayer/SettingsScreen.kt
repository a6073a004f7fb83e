/*
 * Builds the settings page as one scrolling list. The theme, festival-theme and download-policy
 * rows read their selection from AppSettingsStore and write it back on click. The mode, PIN and
 * cache buttons call the caller's callback, the view model or a local dialog flag. SettingsChoice
 * is the shared selectable row and settingsFocusOutline the shared focus highlight for buttons;
 * each keeps its own focus flag so the focused control stands out. The two description functions
 * at the end supply the subtitle text.
 */
package com.dorrotra.streamplayer

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable 
fun SettingsScreen(vm: FdsViewModel, tvMode: Boolean, onModeChange: (DeviceMode) -> Unit) {
    // Local only: both PIN buttons set it to true, and the dialog at the bottom clears it on
    // dismiss. It starts false again whenever this screen leaves and re-enters composition.
    var showParentalSettings by remember { mutableStateOf(false) }
    // System back does the same as the arrow and Done buttons, so there are three ways out that
    // all go through vm.closeSettings.
    BackHandler(onBack = vm::closeSettings)
    Box(Modifier.fillMaxSize().background(ink), contentAlignment = Alignment.TopCenter) {
        // Declared before the LazyColumn, so the decoration is drawn beneath the list inside the
        // Box.
        if (AppSettingsStore.festivalTheme != FestivalTheme.NONE) FestivalDecor()
        LazyColumn(
            Modifier.fillMaxSize().padding(horizontal = if (tvMode) 44.dp else 16.dp),
            contentPadding = PaddingValues(top = 24.dp, bottom = 38.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Header row with the back arrow, the title and a subtitle; the title grows from 24sp
            // to 28sp in TV mode.
            item { Row(verticalAlignment = Alignment.CenterVertically) { OutlinedButton(vm::closeSettings, Modifier.settingsFocusOutline()) { Text("←") }; Spacer(Modifier.width(16.dp)); Column { Text("SETTINGS", color = Color.White, fontSize = if (tvMode) 28.sp else 24.sp, fontWeight = FontWeight.Black); Text("Personalise your player", color = Color.White.copy(.55f), fontSize = 12.sp) } } }
            item { SettingsHeading("MOBILE APP COLOUR THEME") }
            // One row per ThemePreset entry, in declaration order. A row counts as selected when
            // its preset equals AppSettingsStore.theme, so exactly one row is marked whenever the
            // stored value is one of the entries.
            items(ThemePreset.entries) { preset ->
                SettingsChoice(
                    title = preset.title,
                    subtitle = themeDescription(preset),
                    selected = AppSettingsStore.theme == preset
                ) { AppSettingsStore.updateTheme(preset) }
            }
            item { SettingsHeading("APP UI DENSITY") }
            item { SettingsHeading("FESTIVAL THEME") }
            // The two Eid entries get a display title written here in place of theme.title; every
            // other entry shows its own title.
            items(FestivalTheme.entries) { theme ->
                SettingsChoice(
                    title = when (theme) {
                        FestivalTheme.EID_FITR -> "Eid al-Fitr"
                        FestivalTheme.EID_ADHA -> "Eid al-Adha"
                        else -> theme.title
                    },
                    subtitle = festivalDescription(theme),
                    selected = AppSettingsStore.festivalTheme == theme
                ) { AppSettingsStore.updateFestivalTheme(theme) }
            }
            item { SettingsHeading("DOWNLOADS") }
            // Positional form of SettingsChoice: title, subtitle, selected, then the click lambda.
            items(DownloadNetworkPolicy.entries) { policy ->
                SettingsChoice(policy.title, policy.description, AppSettingsStore.downloadNetworkPolicy == policy) { AppSettingsStore.updateDownloadNetworkPolicy(policy) }
            }
            item { SettingsHeading("MODE") }
            item { Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Both mode buttons use weight(1f), so they split the row width evenly. Their
                // content lambdas come from ComposableSingletonsSettingsScreenKt rather than being
                // written inline.
                Button(onClick = { onModeChange(DeviceMode.MOBILE) }, modifier = Modifier.weight(1f).settingsFocusOutline(), colors = ButtonDefaults.buttonColors(containerColor = panel), content = ComposableSingletonsSettingsScreenKt.mobileButtonContent)
                Button(onClick = { onModeChange(DeviceMode.TV) }, modifier = Modifier.weight(1f).settingsFocusOutline(), colors = ButtonDefaults.buttonColors(containerColor = panel), content = ComposableSingletonsSettingsScreenKt.tvButtonContent)
            } }
            item { SettingsHeading("PIN & CHANGES") }
            // Done closes settings the same way the back arrow does.
            item { Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) { OutlinedButton({ showParentalSettings = true }, modifier = Modifier.weight(1f).height(52.dp).settingsFocusOutline()) { Text("Change PIN & Controls") }; OutlinedButton(vm::closeSettings, modifier = Modifier.weight(1f).height(52.dp).settingsFocusOutline()) { Text("Done") } } }
            item(content = ComposableSingletonsSettingsScreenKt.privacyHeading)
            item { Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedButton({ showParentalSettings = true }, Modifier.weight(1f).settingsFocusOutline(), content = ComposableSingletonsSettingsScreenKt.adultPinButtonContent)
                // remember(vm) keeps the same ClearCacheAction instance across recompositions and
                // makes a new one only when vm changes.
                OutlinedButton(remember(vm) { ClearCacheAction(vm) }, Modifier.weight(1f).settingsFocusOutline(), content = ComposableSingletonsSettingsScreenKt.clearCacheButtonContent)
            } }
            // This item exists only while vm.message is non-null, so the list is one entry shorter
            // when there is no message.
            vm.message?.let { item { Text(it, color = gold, fontSize = 12.sp) } }
        }
    }
    // Placed outside the Box, so the dialog is not part of the scrolling list.
    if (showParentalSettings) ParentalControlSettingsDialog { showParentalSettings = false }
}

@Composable
private fun Modifier.settingsFocusOutline(): Modifier {
    // Because this extension is @Composable and uses remember, each call site keeps its own focus
    // flag. As a result, only the focused button shows the 12dp gold shadow and the 3dp white
    // border.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(13.dp)
    return this
        .shadow(if (focused) 12.dp else 0.dp, shape, ambientColor = gold.copy(.60f), spotColor = gold.copy(.70f))
        .border(if (focused) 3.dp else 0.dp, if (focused) Color.White else Color.Transparent, shape)
        .onFocusChanged { focused = it.isFocused }
}

@Composable
internal fun SettingsChoice(title: String, subtitle: String, selected: Boolean, onClick: () -> Unit) {
    // Focus takes priority over selection in every visual below. For example, a row that is both
    // focused and selected gets the gold 0.28 background and a 3dp white border, not the selected
    // 2dp gold one.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(15.dp)
    Row(Modifier
        .fillMaxWidth()
        .shadow(if (focused) 12.dp else 0.dp, shape, ambientColor = gold.copy(.55f), spotColor = gold.copy(.70f))
        .background(if (focused) gold.copy(.28f) else if (selected) gold.copy(.13f) else panel, shape)
        .border(if (focused) 3.dp else if (selected) 2.dp else 1.dp, if (focused) Color.White else if (selected) gold else Color.White.copy(.09f), shape)
        .onFocusChanged { focused = it.isFocused }
        .clickable(onClick = onClick).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = if (focused) gold else Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(3.dp))
            Text(subtitle, color = Color.White.copy(.58f), fontSize = 11.sp)
        }
        // Radio-style marker: RoundedCornerShape(50) is 50 percent, which makes the 20dp box a
        // circle. It is filled gold when selected and shows only a faint outline otherwise.
        Box(Modifier.size(20.dp).background(if (selected) gold else Color.Transparent, RoundedCornerShape(50)).border(2.dp, if (selected) gold else Color.White.copy(.4f), RoundedCornerShape(50)))
    }
}

@Composable
internal fun SettingsHeading(text: String) = Text(text, color = gold, fontSize = 11.sp, fontWeight = FontWeight.Black, letterSpacing = 1.4.sp, modifier = Modifier.padding(top = 8.dp))

/**
 * An exhaustive when used as an expression, so adding a ThemePreset entry will not compile until
 * it has a description here.
 */
internal fun themeDescription(preset: ThemePreset) = when (preset) {
    ThemePreset.CLASSIC -> "Original Aurora black and gold."
    ThemePreset.BLACK -> "Clean monochrome black."
    ThemePreset.GOLD -> "Warm gold surfaces with strong contrast."
    ThemePreset.DARK_GREY -> "Neutral dark grey for comfortable viewing."
    ThemePreset.DARK_BLUE -> "Deep blue cinema-style surfaces."
    ThemePreset.DEEP_BLACK -> "OLED true black with clean silver-white controls."
    ThemePreset.PANTHER_BLACK -> "True black, vibranium-purple light and a subtle panther-claw identity."
}

/**
 * Also exhaustive over FestivalTheme, so any new festival entry needs a description here. The list
 * rows use this text as their subtitle.
 */
internal fun festivalDescription(theme: FestivalTheme) = when (theme) {
    FestivalTheme.NONE -> "Keep your permanent Aurora theme without festival effects."
    FestivalTheme.RAMADAN -> "Midnight sky, crescent moon, stars and hanging lantern light."
    FestivalTheme.EID_FITR -> "Bright emerald-gold celebration, moving ribbons and confetti."
    FestivalTheme.EID_ADHA -> "Deep green arches, geometric rosettes and warm lantern light."
    FestivalTheme.CHRISTMAS -> "Snowfall, warm red-green glow and gift boxes."
    FestivalTheme.HALLOWEEN -> "Violet night, glowing jack-o'-lantern pumpkins and flying bats."
    FestivalTheme.NEW_YEAR -> "Midnight blue with animated fireworks and confetti."
}
