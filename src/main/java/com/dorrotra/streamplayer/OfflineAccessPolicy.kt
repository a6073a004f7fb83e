/*
 * Decides whether offline downloads are allowed, based on a recently verified signed access cache
 * and on premium, free-access and trial state.
 */
package com.dorrotra.streamplayer

import java.util.concurrent.TimeUnit

object OfflineAccessPolicy {
    val graceMillis: Long = TimeUnit.HOURS.toMillis(48)

    fun permitsDownloads(
        nowMillis: Long,
        lastVerifiedMillis: Long,
        hasSignedAccessCache: Boolean,
        premiumVerified: Boolean,
        freeAccess: Boolean,
        trialEnabled: Boolean,
        trialExpiresAtSeconds: Long?
    ): Boolean {
        // The signed access cache must have been verified within the grace period.
        if (!hasSignedAccessCache || lastVerifiedMillis <= 0L) return false
        val cacheAge = nowMillis - lastVerifiedMillis
        // A verification time later than now, or one more than 48 hours old, denies downloads.
        if (cacheAge < 0L || cacheAge > graceMillis) return false
        if (premiumVerified) return true
        if (!freeAccess) return false
        // With trial enabled, a null expiry denies; otherwise now in seconds must be before the
        // expiry.
        return !trialEnabled || trialExpiresAtSeconds?.let { nowMillis / 1000L < it } == true
    }
}
