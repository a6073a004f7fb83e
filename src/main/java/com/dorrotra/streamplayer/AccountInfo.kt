/*
 * Holds an account's status, expiry time and connection counts, with defaults.
 */
package com.dorrotra.streamplayer

data class AccountInfo(
    val status: String = "Active",
    val expiresAt: Long = 0L,
    val activeConnections: Int = 0,
    val maxConnections: Int = 0,
)
