/*
 * Keeps an optional four-digit PIN as a prefixed SHA-256 hex hash in private shared preferences; a
 * stored hash means the control is on.
 */
package com.dorrotra.streamplayer

import android.content.Context

import java.security.MessageDigest

import kotlin.text.Charsets

object ParentalControlStore {
    private const val PREFS = "fds_parental_control"
    private const val PIN_HASH = "pin_hash"

    fun isEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PIN_HASH, null) != null

    fun verify(context: Context, pin: String): Boolean {
        val stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PIN_HASH, null)
        // With no PIN stored every input passes; otherwise the input's hash must equal the stored
        // one.
        return stored == null || stored == hash(pin)
    }

    fun save(context: Context, pin: String) {
        // Throws IllegalArgumentException unless the PIN is exactly four digits; a save replaces
        // any earlier PIN.
        require(pin.length == 4 && pin.all(Char::isDigit))
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PIN_HASH, hash(pin)).apply()
    }

    fun disable(context: Context, currentPin: String): Boolean {
        // The hash is removed only after the current PIN verifies.
        if (!verify(context, currentPin)) return false
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(PIN_HASH).apply()
        return true
    }

    /**
     * The 32 digest bytes become 64 lowercase hex characters.
     */
    private fun hash(value: String): String =
        MessageDigest.getInstance("SHA-256").digest("FDS_PARENTAL|$value".toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
