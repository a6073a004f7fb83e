package com.dorrotra.streamplayer

/** One programme of a channel's short EPG; times are epoch milliseconds, 0 when unknown. */
data class EpgProgramme(val title: String, val startMillis: Long, val endMillis: Long)
