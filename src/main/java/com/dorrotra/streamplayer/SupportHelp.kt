package com.dorrotra.streamplayer

import android.net.Uri

object SupportHelp {
    const val FDS_WHATSAPP = "15550100000"

    fun whatsAppUrl(number: String): String {
        // wa.me takes digits only, so plus signs, spaces and dashes are dropped.
        val clean = number.filter(Char::isDigit)
        val message = "Hello, I installed Acme IPTV Player and need help setting it up."
        return "https://wa.me/$clean?text=${Uri.encode(message)}"
    }

    fun displayNumber(url: String): String =
        "+" + url.substringAfter("wa.me/").substringBefore('?')
}
