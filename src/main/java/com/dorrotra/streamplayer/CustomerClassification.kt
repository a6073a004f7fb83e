package com.dorrotra.streamplayer

/** The answer to a customer email classification: verified or not, reseller link, and a message. */
data class CustomerClassification(val verified: Boolean, val linked: Boolean = false, val message: String = "")
