package com.dorrotra.streamplayer

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

fun SectionProgress?.describe(): String {
        if (this == null) return "Connecting to your provider…"
        // Groups digits with the default locale's separator, e.g. 12345 becomes "12,345".
        val itemsLabel = String.format("%,d", items)
        return percent?.let { "$it%  •  $itemsLabel items" } ?: "$itemsLabel items loaded"
    }
fun subscriptionProblem(userInfo: JSONObject?): String? {
    if (userInfo == null) return null
    return subscriptionProblem(userInfo.optString("status"), userInfo.optString("exp_date"))
}
/**
 * Expiry is Unix seconds; blank or non-numeric text parses to 0, which never counts as expired.
 */
fun subscriptionProblem(statusRaw: String, expDateRaw: String, nowSeconds: Long = System.currentTimeMillis() / 1000L): String? {
    val status = statusRaw.trim()
    val exp = expDateRaw.trim().toLongOrNull() ?: 0L
    // E.g. exp 1700000000 with now 1700000001 is expired; exp 0 never is.
    val expired = exp in 1..nowSeconds
    return when {
        // Checked first, so an expired account reports expiry even if also banned.
        status.equals("Expired", ignoreCase = true) || expired -> {
            // Date shown only when a positive expiry exists; Locale.ENGLISH keeps month names
            // English.
            val expiry = if (exp > 0L) " on ${SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(Date(exp * 1000L))}" else ""
            "Your IPTV subscription has expired$expiry. Please renew it with your IPTV provider."
        }
        status.equals("Banned", ignoreCase = true) || status.equals("Disabled", ignoreCase = true) ->
            "This IPTV account has been disabled by your provider. Please contact your IPTV provider."
        else -> null
    }
}
