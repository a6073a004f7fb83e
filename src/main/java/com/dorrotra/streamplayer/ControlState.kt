/*
 * Closed set of outcomes a control check can reach, from Checking through blocking states to
 * Allowed; because the interface is sealed, a when over it can be exhaustive without an else
 * branch.
 */
package com.dorrotra.streamplayer

sealed interface ControlState {
    data object Checking : ControlState

    data class UpdateRequired(
        val message: String,
        val updateUrl: String,
    ) : ControlState

    data class Maintenance(val message: String) : ControlState

    data class ActivationRequired(
        val message: String = "Activate FDS Stream Player to continue.",
    ) : ControlState

    /**
     * Only this state and Allowed carry the ControlConfig.
     */
    data class TrialExpired(
        val config: ControlConfig,
        val message: String = "Your free trial has ended. Unlock premium to keep watching.",
        // Null => ordinary free-trial expiry. Set => subscription lapse (expired/
        // paused/revoked).
        val lapse: PremiumLapse? = null,
    ) : ControlState

    data class Allowed(val config: ControlConfig) : ControlState

    data class Error(val message: String) : ControlState
}
