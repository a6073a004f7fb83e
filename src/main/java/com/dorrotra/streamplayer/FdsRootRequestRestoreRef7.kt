/*
 * Exposes ControlClient.requestRestore as a suspending one-argument function value that returns
 * the client's RestoreRequestResult unchanged.
 */
package com.dorrotra.streamplayer

internal class FdsRootRequestRestoreRef7(private val receiver: ControlClient) : suspend (String) -> RestoreRequestResult {
    override suspend fun invoke(value: String): RestoreRequestResult = receiver.requestRestore(value)
}
