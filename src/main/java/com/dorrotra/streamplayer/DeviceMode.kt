/*
 * Decides between a touch layout and a TV-remote layout, and draws the chooser screen for that
 * choice. resolveDeviceMode and shouldMigrateLegacyMobile are pure decisions over three inputs: a
 * detected mode, a saved mode and a manual-choice flag. DeviceModeChooser shows two ModeCards, in
 * a row or stacked depending on screen width, and reports the picked mode through its callback.
 * Each card tracks its own focus to restyle itself, and it fires the same onClick from a tap or a
 * remote's confirm key.
 */
package com.dorrotra.streamplayer

import android.view.KeyEvent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The layout the app uses: touch screens or a TV remote. */
enum class DeviceMode { MOBILE, TV }

/**
 * A saved mode wins only when it is present and was picked by hand. For example, detected TV with
 * saved MOBILE gives TV when manuallySelected is false and MOBILE when it is true; a null saved
 * mode always yields the detected one.
 */
fun resolveDeviceMode(
    detected: DeviceMode,
    saved: DeviceMode?,
    manuallySelected: Boolean
): DeviceMode = if (manuallySelected && saved != null) saved else detected

/**
 * True for exactly one combination: the device is detected as TV while a manual MOBILE choice is
 * stored. A null or non-manual saved mode gives false.
 */
fun shouldMigrateLegacyMobile(
    detected: DeviceMode,
    saved: DeviceMode?,
    manuallySelected: Boolean
): Boolean = detected == DeviceMode.TV && saved == DeviceMode.MOBILE && manuallySelected

@Composable
fun DeviceModeChooser(onSelected: (DeviceMode) -> Unit) {
    // Attached only to the Mobile card, so a D-pad user starts with that card focused instead of
    // nothing.
    val firstFocus = remember { FocusRequester() }
    // Keyed on Unit, so the focus request runs once when the chooser enters composition, not on
    // each recomposition.
    LaunchedEffect(Unit) { firstFocus.requestFocus() }
    // Two 260 dp cards with a 22 dp gap need 542 dp side by side, so screens narrower than 620 dp
    // stack them.
    val compact = LocalConfiguration.current.screenWidthDp < 620

    Box(
        Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    listOf(Color(0xFF382A00), Color(0xFF090909), Color.Black)
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Image(
                painterResource(R.drawable.fds_logo),
                "FDS",
                Modifier.size(90.dp)
            )
            Spacer(Modifier.height(14.dp))
            Text(
                "CHOOSE YOUR DEVICE",
                color = Color.White,
                fontSize = 25.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 2.sp
            )
            Text(
                "You can choose the interface designed for your screen",
                color = Color.White.copy(.58f),
                fontSize = 13.sp
            )
            Spacer(Modifier.height(28.dp))

            // Both branches build the same two cards with the same callbacks and differ only in
            // arrangement, so a change to a card must be made in both.
            if (compact) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    ModeCard(
                        "Mobile / Tablet",
                        "Touch-friendly interface",
                        Icons.Default.PhoneAndroid,
                        Modifier.focusRequester(firstFocus)
                    ) { onSelected(DeviceMode.MOBILE) }
                    ModeCard("Android TV", "Remote-friendly big screen", Icons.Default.Tv) {
                        onSelected(DeviceMode.TV)
                    }
                }
            } else {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(22.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    ModeCard(
                        "Mobile / Tablet",
                        "Touch-friendly interface",
                        Icons.Default.PhoneAndroid,
                        Modifier.focusRequester(firstFocus)
                    ) { onSelected(DeviceMode.MOBILE) }
                    ModeCard("Android TV", "Remote-friendly big screen", Icons.Default.Tv) {
                        onSelected(DeviceMode.TV)
                    }
                }
            }
        }
    }
}

@Composable
private fun ModeCard(
    title: String,
    subtitle: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Per-card state that drives scale, fill and border, so the card under remote focus stands
    // out.
    var focused by remember { mutableStateOf(false) }
    // The caller's modifier comes first, so a passed focusRequester binds to this card's
    // focusable. onFocusChanged and onPreviewKeyEvent also sit before focusable so they see that
    // node's focus and keys.
    Column(
        modifier
            .width(260.dp)
            .height(150.dp)
            .scale(if (focused) 1.06f else 1f)
            .background(
                if (focused) Color(0xFF2D2408) else Color(0xFF151515),
                RoundedCornerShape(20.dp)
            )
            .border(
                if (focused) 3.dp else 1.dp,
                if (focused) Color(0xFFFFC400) else Color.White.copy(.15f),
                RoundedCornerShape(20.dp)
            )
            .onFocusChanged { focused = it.isFocused }
            .onPreviewKeyEvent { event ->
                val key = event.nativeKeyEvent.keyCode
                val confirm = key == KeyEvent.KEYCODE_DPAD_CENTER ||
                    key == KeyEvent.KEYCODE_ENTER ||
                    key == KeyEvent.KEYCODE_NUMPAD_ENTER
                // Only the first key-down fires: held keys repeat with repeatCount above 0, and
                // key-up is ignored, so one press selects once.
                if (event.nativeKeyEvent.action == KeyEvent.ACTION_DOWN &&
                    event.nativeKeyEvent.repeatCount == 0 &&
                    confirm
                ) {
                    onClick()
                    // Returning true consumes the confirm key, while other keys return false so
                    // D-pad moves still shift focus between cards.
                    true
                } else {
                    false
                }
            }
            .focusable()
            .pointerInput(onClick) { detectTapGestures(onTap = { onClick() }) }
            .padding(22.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(icon, null, Modifier.size(42.dp), tint = Color(0xFFFFC400))
        Spacer(Modifier.height(10.dp))
        Text(title, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Black)
        Text(subtitle, color = Color.White.copy(.55f), fontSize = 11.sp)
    }
}
