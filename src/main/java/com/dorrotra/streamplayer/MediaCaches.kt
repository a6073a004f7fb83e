/*
 * Hashes a string with SHA-256 and keeps the first 12 of its 32 bytes as 24 lowercase hex
 * characters.
 */
package com.dorrotra.streamplayer

import java.security.MessageDigest

internal fun digest(value: String): String {
    val bytes = MessageDigest.getInstance("SHA-256").digest(value.toByteArray())
    return bytes.take(12).joinToString("") { "%02x".format(it) }
}
