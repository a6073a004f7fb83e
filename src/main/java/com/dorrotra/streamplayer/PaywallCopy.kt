/*
 * Holds a paywall screen's text and whether it shows a buy option.
 */
package com.dorrotra.streamplayer

internal data class PaywallCopy(
    val kicker: String,
    val headline: String,
    val body: String,
    val showBuy: Boolean,
)
