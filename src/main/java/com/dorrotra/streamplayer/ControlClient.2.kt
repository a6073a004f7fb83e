package com.dorrotra.streamplayer

import org.json.JSONObject

fun premiumLapseFrom(status: JSONObject): PremiumLapse? {
    val reason = status.optString("reason").ifBlank { "expired" }
    // `not_found` yields no lapse. Any other unrecognized reason (including an
    // empty or missing field) is treated as an expired lapse.
    if (reason == "not_found") return null
    // optLong returns 0 for a missing key, so an absent or non-positive expired_at becomes null. A
    // missing support URL stays an empty string.
    return PremiumLapse(
        reason = reason.takeIf { it in setOf("expired", "paused", "revoked") } ?: "expired",
        expiredAt = status.optLong("expired_at").takeIf { it > 0 },
        partnerCustomer = status.optBoolean("partner_customer"),
        supportUrl = status.optString("support_whatsapp_url"),
    )
}
