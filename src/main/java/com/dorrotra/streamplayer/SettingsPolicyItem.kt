/*
 * Shows the download network policy at the given index as a selectable settings row. Each policy
 * has its own fixed description, and the row is selected when the policy equals the stored one.
 * Clicking the row stores that policy.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun LazyItemScope.SettingsPolicyItem(
    items: List<DownloadNetworkPolicy>,
    index: Int
) {
    val policy = items[index]
    val title = policy.title
    // The when has no else branch, so it must cover every policy; adding a policy requires a
    // description here.
    val description = when (policy) {
        DownloadNetworkPolicy.WIFI_ONLY -> "Block large downloads on mobile data."
        DownloadNetworkPolicy.ASK_ON_METERED -> "Ask for confirmation before every mobile-data download."
        DownloadNetworkPolicy.ANY_NETWORK -> "Allow downloads on any available connection."
    }
    val selected = AppSettingsStore.downloadNetworkPolicy == policy
    val action = remember(policy) { UpdateDownloadNetworkPolicyAction(policy) }
    SettingsChoice(
        title = title,
        subtitle = description,
        selected = selected,
        onClick = action
    )
}
