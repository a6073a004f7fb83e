/*
 * Carries why premium lapsed, when, and partner and support details.
 */
package com.dorrotra.streamplayer

data class PremiumLapse(
    val reason: String,
    val expiredAt: Long? = null,
    val partnerCustomer: Boolean = false,
    val supportUrl: String = ""
)
