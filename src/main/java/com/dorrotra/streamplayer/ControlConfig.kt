/*
 * Immutable bundle of access, trial, countdown, version-gating and purchase settings; every field
 * has a default, so a config can be built from partial data.
 */
package com.dorrotra.streamplayer

/**
 * Defaults grant free access, with premium, trial and countdown switched off.
 */
data class ControlConfig(
    val freeAccess: Boolean = true,
    val premiumAccess: Boolean = false,
    val trialEnabled: Boolean = false,
    val trialDays: Int = 15,
    val freeUntil: Long? = null,
    val countdownEnabled: Boolean = false,
    val countdownLabel: String = "Free access ends in",
    val latestVersionCode: Int = 137,
    val minimumVersionCode: Int = 0,
    val updateUrl: String = "",
    val purchaseUrl: String = "",
    val purchaseLabel: String = "Buy now",
    val premiumExpiresAt: Long? = null,
    val premiumAutoRenews: Boolean = false,
)
