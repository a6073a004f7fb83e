package com.dorrotra.streamplayer

object CategoryLandingNullKey : Function1<Any?, Void?> {
    /**
     * Maps every input to null, whatever it is.
     */
    override fun invoke(it: Any?): Void? {
        return null
    }
}
