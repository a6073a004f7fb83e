package com.dorrotra.streamplayer

/**
 * Captures one policy; invoking stores it as the download network policy.
 */
internal class UpdateDownloadNetworkPolicyAction(
    private val policy: DownloadNetworkPolicy
) : () -> Unit {
    override fun invoke() {
        AppSettingsStore.updateDownloadNetworkPolicy(policy)
    }
}
