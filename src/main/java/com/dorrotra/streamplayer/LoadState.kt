package com.dorrotra.streamplayer

/** Where one catalogue section stands: not asked for, loading, loaded, or failed with a message. */
sealed interface LoadState {
    data object Idle : LoadState
    data object Loading : LoadState
    data class Ready(val list: List<MediaEntry>) : LoadState
    data class Error(val message: String) : LoadState
}
