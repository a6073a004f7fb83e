/*
 * Declares the app's five navigation tabs, pairing each label with a Material icon. Entries keep
 * their declaration order, so ordinal and entries-based iteration follow the order listed below.
 */
package com.dorrotra.streamplayer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.Tv
import androidx.compose.ui.graphics.vector.ImageVector

enum class Tab(val title: String, val icon: ImageVector) {
    HOME("Home", Icons.Default.Home),
    LIVE("Live", Icons.Default.LiveTv),
    MOVIES("Movies", Icons.Default.Movie),
    SERIES("Series", Icons.Default.Tv),
    RADIO("Radio", Icons.Default.Radio)
}
