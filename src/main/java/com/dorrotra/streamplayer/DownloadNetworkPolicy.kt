package com.dorrotra.streamplayer

/** Which networks an offline download may use; stored by constant name. */
enum class DownloadNetworkPolicy(val title: String, val description: String) {
    WIFI_ONLY("Wi-Fi only", "Block large downloads on mobile data."),
    ASK_ON_METERED("Ask on mobile data", "Ask for confirmation before every mobile-data download."),
    ANY_NETWORK("Any network", "Allow downloads on any available connection."),
}
