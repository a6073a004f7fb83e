/*
 * Reloads through the repository and passes back the reload's result unchanged.
 */
package com.dorrotra.streamplayer

private suspend fun FdsViewModel.loginSavedResult(): Result<List<MediaEntry>> =
    repository.reload()
