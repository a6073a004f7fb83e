/*
 * Holds three Compose colours: an accent, an ink and a panel colour.
 */
package com.dorrotra.streamplayer

import androidx.compose.ui.graphics.Color

data class FdsPalette(val accent: Color, val ink: Color, val panel: Color)
