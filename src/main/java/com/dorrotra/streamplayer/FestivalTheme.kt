/*
 * Festival theme choices, each with a display title; NONE means no festival preview.
 */
package com.dorrotra.streamplayer

enum class FestivalTheme(val title: String) {
    NONE("No festival preview"),
    RAMADAN("Ramadan Nights"),
    EID_FITR("Eid ul Fitr"),
    EID_ADHA("Eid ul Adha"),
    CHRISTMAS("Christmas"),
    HALLOWEEN("Halloween"),
    NEW_YEAR("New Year"),
}
