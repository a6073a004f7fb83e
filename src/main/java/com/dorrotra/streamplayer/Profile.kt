/*
 * Holds one source's server, credentials and optional epgUrl.
 */
package com.dorrotra.streamplayer

data class Profile(
    val name: String,
    val type: SourceType,
    val server: String,
    val username: String = "",
    val password: String = "",
    val epgUrl: String = "",
)
