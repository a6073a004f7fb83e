/*
 * Progress summary of a section: item count and optional percentage.
 */
package com.dorrotra.streamplayer

data class SectionProgress(val items: Int, val percent: Int?)
