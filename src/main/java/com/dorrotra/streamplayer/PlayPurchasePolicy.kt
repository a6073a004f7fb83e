package com.dorrotra.streamplayer

/**
 * Decides how a Google Play purchase callback is handled.
 */
internal object PlayPurchasePolicy {
    enum class Action { VERIFY_ON_SERVER, WAIT_FOR_PAYMENT, IGNORE }

    fun action(
        purchased: Boolean,
        pending: Boolean,
        token: String,
        products: List<String>,
    ): Action = when {
        pending -> Action.WAIT_FOR_PAYMENT
        // Only a completed purchase of exactly one product with a token goes to server verification.
        purchased && token.isNotBlank() && products.size == 1 &&
            products.single().isNotBlank() -> Action.VERIFY_ON_SERVER
        else -> Action.IGNORE
    }
}
