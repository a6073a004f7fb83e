/*
 * Enumerates the seven theme presets, each with a human-readable title string.
 */
package com.dorrotra.streamplayer

enum class ThemePreset(val title: String) {
    CLASSIC("Acme Classic"),
    BLACK("Acme Black"),
    GOLD("Acme Gold"),
    DARK_GREY("Dark Grey"),
    DARK_BLUE("Dark Blue"),
    DEEP_BLACK("Deep Black"),
    PANTHER_BLACK("Acme Panther Black")
}
