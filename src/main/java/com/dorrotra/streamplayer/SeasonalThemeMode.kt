/*
 * Seasonal theme preference options, each with its display title.
 */
package com.dorrotra.streamplayer

enum class SeasonalThemeMode(val title: String) {
    ASK("Ask before applying"), AUTO("Apply automatically"), OFF("Seasonal themes off")
}
