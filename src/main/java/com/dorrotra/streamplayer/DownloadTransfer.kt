package com.dorrotra.streamplayer

/** One offline download's record: what it fetches, how far it has got, and the job that runs it. */
data class DownloadTransfer(
    val key: String,
    val name: String,
    val percent: Int,
    val phase: TransferPhase,
    val message: String? = null,
    val updatedAt: Long = 0L,
    val systemId: Long = -1L,
    val tempName: String = "",
    val contentId: String = "",
    val contentKind: MediaKind = MediaKind.MOVIE,
    val artUrl: String = "",
    val extension: String = "",
    val adult: Boolean = false,
    val allowMetered: Boolean = false,
)
