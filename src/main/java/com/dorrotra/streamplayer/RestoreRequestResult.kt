/*
 * Result of a restore request, carrying an optional challenge on success.
 */
package com.dorrotra.streamplayer

data class RestoreRequestResult(val ok: Boolean, val message: String, val challenge: String = "")
