/*
 * Result of a purchase routing attempt, with an optional route link.
 */
package com.dorrotra.streamplayer

data class PurchaseRouteResult(val ok: Boolean, val message: String, val routeUrl: String = "")
